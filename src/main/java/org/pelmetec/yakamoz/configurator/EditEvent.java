/*
 * Modal dialog for renaming an event and choosing which script it runs. The script list mirrors
 * the config container's scripts: it is filled at construction and refilled whenever the container
 * reports a change, keeping the selected script by id. setEventToEdit loads an event's name and
 * selects its script, and OK stays disabled until both an event and a script are set. OK writes
 * the name and script id back through the container under its lock, reusing the event's code and
 * enable flag.
 */
package org.pelmetec.yakamoz.configurator;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.pelmetec.yakamoz.common.ConfigConst;
import org.pelmetec.yakamoz.common.ConfigContainer;
import org.pelmetec.yakamoz.common.Event;
import org.pelmetec.yakamoz.common.Script;

public class EditEvent extends JDialog {

    /** Creates new form EditEvent */
    public EditEvent(ConfigContainer configContainer) {
        synchronized (configContainer) {
            m_configContainer = configContainer;
            // Every change reported by the container rebuilds the script list.
            m_configContainer.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    fillScriptList();
                }
            });
        }
        // The model must exist before initComponents attaches it to the list. fillScriptList in
        // turn needs the list that initComponents creates.
        m_scriptListModel = new DefaultListModel();
        initComponents();
        fillScriptList();
    }

    public void setEventToEdit(Event eventToEdit) {
        m_eventToEdit = eventToEdit;
        // The form is reset first, so passing null leaves an empty name, no selection and OK
        // disabled.
        m_nameTxtFld.setText("");
        // Clearing the selection fires scriptListValueChanged, which also restores the default
        // description.
        m_scriptList.clearSelection();
        m_okBtn.setEnabled(false);
        if (m_eventToEdit == null) {
            return;
        }

        m_nameTxtFld.setText(m_eventToEdit.getName());

        {
            long scriptId = m_eventToEdit.getScriptId();
            int index = NO_SELECTION;
            // There is no break, so if two scripts share an id, the last match is selected.
            for (int i = 0; i < m_scriptListModel.size(); i++) {
                Script temp = ((Script) m_scriptListModel.get(i));
                if (scriptId == temp.getId()) {
                    index = i;
                }
            }
            // If the event's script id matches no listed script, nothing is selected and OK stays
            // disabled.
            if (index != NO_SELECTION) {
                m_scriptList.setSelectedIndex(index);
                m_okBtn.setEnabled(true);
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        m_nameTxtFld = new JTextField();
        m_descLbl = new JLabel();
        m_okBtn = new JButton();
        m_scriptList = new JList();
        m_cancelBtn = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jScrollPane = new JScrollPane();

        setTitle("Edit event");
        setResizable(false);
        // Because the dialog is modal, setVisible(true) blocks the caller until dispose is called.
        setModal(true);

        m_descLbl.setFont(new Font("Dialog", Font.PLAIN, 12));
        m_descLbl.setText("No description.");
        m_descLbl.setVerticalAlignment(SwingConstants.TOP);

        m_okBtn.setText("OK");
        // This initial value is overridden by setEventToEdit and by the selection listener before
        // the user can act.
        m_okBtn.setEnabled(true);
        m_okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okBtnActionPerformed(evt);
            }
        });

        m_scriptList.setModel(m_scriptListModel);
        m_scriptList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_scriptList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                scriptListValueChanged(evt);
            }
        });
        jScrollPane.setViewportView(m_scriptList);

        m_cancelBtn.setText("Cancel");
        m_cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        jLabel1.setText("Name:");

        jLabel2.setText("Script:");

        jLabel3.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel3.setText("Description:");

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
                            .addComponent(m_nameTxtFld, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
                            .addComponent(jLabel3)
                            .addComponent(m_descLbl, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(m_okBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_cancelBtn)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(m_nameTxtFld, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel2)
                    .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(m_descLbl, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(m_cancelBtn)
                    .addComponent(m_okBtn))
                .addContainerGap())
        );

        pack();
        // A null argument centers the dialog on the screen.
        setLocationRelativeTo(null);
    }

    protected void scriptListValueChanged(ListSelectionEvent evt) {
        // OK requires both a selected script and an event being edited. Otherwise the label falls
        // back to DEFAULT_DESCRIPTION_TEXT.
        if (m_scriptList.isSelectionEmpty() || m_eventToEdit == null) {
            m_okBtn.setEnabled(false);
            m_descLbl.setText(DEFAULT_DESCRIPTION_TEXT);
        } else {
            m_okBtn.setEnabled(true);
            Script selectedScript = (Script) m_scriptList.getSelectedValue();
            m_descLbl.setText(selectedScript.getDescription());
        }
    }

    protected void okBtnActionPerformed(ActionEvent evt) {
        try {
            // OK is enabled only while a script is selected, so the value here is a Script
            // whenever the button can be clicked.
            Script slectedScript = (Script) m_scriptList.getSelectedValue();
            long scriptId = slectedScript.getId();

            synchronized (m_configContainer) {
                // The event is identified by its code. The name is taken from the field as typed,
                // even if empty, and the enable flag is passed back unchanged.
                m_configContainer.editEvent(m_eventToEdit.getCode(), m_nameTxtFld.getText(), scriptId, m_eventToEdit.isEnable());
            }
            // The dialog closes only after a successful edit. An IOException shows the error
            // message and ends the process with status 1.
            dispose();
        } catch (IOException io) {
            ConfigContainer.errorMsg();
            System.exit(1);
        }
    }

    protected void cancelBtnActionPerformed(ActionEvent evt) {
        dispose();
    }

    protected void fillScriptList() {
        // UNDEFINE_SCRIPT_ID marks that no script was selected before the refresh.
        long scriptId = ConfigConst.UNDEFINE_SCRIPT_ID;
        {
            Script selectedScript = (Script) m_scriptList.getSelectedValue();
            if (selectedScript != null) {
                scriptId = selectedScript.getId();
            }
        }

        // Clearing removes the selection, which fires scriptListValueChanged and disables OK until
        // a script is selected again.
        m_scriptListModel.clear();
        {
            List<Script> allScript;
            synchronized (m_configContainer) {
                // Only the getAllScript call holds the container lock. The copy into the model
                // happens after the lock is released.
                allScript = m_configContainer.getAllScript();
            }
            for (int i = 0; i < allScript.size(); i++) {
                m_scriptListModel.addElement(allScript.get(i));
            }
        }

        if (scriptId != ConfigConst.UNDEFINE_SCRIPT_ID) {
            for (int i = 0; i < m_scriptListModel.size(); i++) {
                Script temp = ((Script) m_scriptListModel.get(i));
                if (scriptId == temp.getId()) {
                    // The first script with the saved id is reselected, which enables OK again. If
                    // that script is gone, nothing is selected.
                    m_scriptList.setSelectedIndex(i);
                    return;
                }
            }
        }
    }
    /**
     * Marks that no script with the event's id was found in the list.
     */
    protected static final int NO_SELECTION = -1;
    protected static final String DEFAULT_DESCRIPTION_TEXT = "No description";
    /**
     * Stays null until setEventToEdit gives it a value. While it is null, the selection listener
     * keeps OK disabled.
     */
    protected Event m_eventToEdit;
    protected DefaultListModel m_scriptListModel;
    protected ConfigContainer m_configContainer;
    protected JTextField m_nameTxtFld;
    protected JList m_scriptList;
    protected JLabel m_descLbl;
    protected JButton m_okBtn;
    protected JButton m_cancelBtn;
    protected JScrollPane jScrollPane;
    protected JLabel jLabel3;
    protected JLabel jLabel1;
    protected JLabel jLabel2;
}
