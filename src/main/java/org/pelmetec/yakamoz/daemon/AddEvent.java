/*
 * A modal dialog shown for an RC5 code that has no event yet. It lists every script from the
 * shared ConfigContainer, lets the user enter a name and choose one script, and on OK adds an
 * enabled event for the stored code and the chosen script's id. setRc5Code must be called before
 * each showing, because it stores the code and clears the name, the selection and the OK state. OK
 * is enabled only while a script is selected. A change listener on the container rebuilds the list
 * and restores the previous selection by id.
 */
package org.pelmetec.yakamoz.daemon;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.pelmetec.yakamoz.common.ConfigConst;
import org.pelmetec.yakamoz.common.ConfigContainer;
import org.pelmetec.yakamoz.common.Script;

/**
 * Dialog for adding an event.
 */
public class AddEvent extends JDialog {

    /**
     * Shown while no script is selected. Note that it differs from the "No description." text set
     * in initComponents.
     */
    protected static final String DEFAULT_DESCRIPTION_TEXT = "No description";
    /** RC5 code that is associated with the new event. */
    private int m_rc5Code;
    /** List model associated with script list. */
    private DefaultListModel m_scriptListModel;
    /** Actual container storing informations about the  events and scripts. */
    private ConfigContainer m_configContainer;
    /**
     * None of the widgets exist until initComponents runs in the constructor.
     */
    private JButton m_cancelBtn;
    private JLabel m_descLbl;
    private JLabel m_information;
    private JTextField m_nameTxtFld;
    private JButton m_okBtn;
    /**
     * Holds Script objects from m_scriptListModel, which are cast back to Script wherever they are
     * read.
     */
    private JList m_scriptList;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JScrollPane jScrollPane;

    /** Creates new form AddEvent */
    public AddEvent(ConfigContainer configContainer) {

        // On every container change OK is first disabled, then the list is rebuilt. OK comes back
        // on only if fillScriptList finds and reselects the previous script.
        synchronized(configContainer) {
            m_configContainer = configContainer;
            m_configContainer.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    m_okBtn.setEnabled(false);
                    fillScriptList();
                }
            });
        }

        // Must exist before initComponents attaches it to the list.
        m_scriptListModel = new DefaultListModel();

        initComponents();

        m_okBtn.setEnabled(false);

        // The first fill has no previous selection, so nothing is selected and OK stays disabled.
        fillScriptList();
    }

    /**
     * Remembers the selected script's id, replaces the model contents with getAllScript, then
     * selects the first entry with that id. For example, with id 7 selected and scripts [3, 7, 9]
     * returned, index 1 is selected. If 7 is missing, nothing is selected.
     */
    protected void fillScriptList() {

        int index;
        Script selectedScript, temp;
        List<Script> allScript;
        // UNDEFINE_SCRIPT_ID marks "no previous selection"; a real script with that id would
        // therefore never be reselected.
        long scriptId = ConfigConst.UNDEFINE_SCRIPT_ID;
        // The selection is read before clear(), because clearing the model empties the selection.
        selectedScript = (Script) m_scriptList.getSelectedValue();
        if (selectedScript != null) {
            scriptId = selectedScript.getId();
        }
        // Emptying the model clears the selection, which triggers scriptListValueChanged: OK is
        // disabled and the default description is shown.
        m_scriptListModel.clear();
        synchronized (m_configContainer) {
            // Only the fetch happens under the container's lock. The model is filled after the
            // lock is released.
            allScript = m_configContainer.getAllScript();
        }
        for (int i = 0;
                i < allScript.size(); i++) {
            m_scriptListModel.addElement(allScript.get(i));
        }
        if (scriptId != ConfigConst.UNDEFINE_SCRIPT_ID) {
            for (index = 0; index < m_scriptListModel.size(); index++) {
                temp = (Script) m_scriptListModel.get(index);
                if (scriptId == temp.getId()) {
                    // Selecting fires scriptListValueChanged, which re-enables OK and shows this
                    // script's description. Returning stops at the first match.
                    m_scriptList.setSelectedIndex(index);
                    return;
                }
            }
        }

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        m_nameTxtFld = new JTextField();
        m_descLbl = new JLabel();
        m_okBtn = new JButton();
        m_information = new JLabel();
        m_scriptList = new JList<Script>();
        m_cancelBtn = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jScrollPane = new JScrollPane();

        setTitle("Add event");
        setResizable(false);
        // Modal, so a caller of setVisible(true) waits until OK or Cancel disposes the dialog.
        setModal(true);

        jLabel1.setText("Name:");

        jLabel2.setText("Script:");

        jLabel3.setFont(new Font("Dialog", Font.PLAIN, 12));
        jLabel3.setText("Description:");

        m_descLbl.setFont(new Font("Dialog", Font.PLAIN, 12));
        m_descLbl.setText("No description.");
        m_descLbl.setVerticalAlignment(javax.swing.SwingConstants.TOP);

        m_okBtn.setText("OK");
        m_okBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                okBtnActionPerformed(evt);
            }
        });

        m_cancelBtn.setText("Cancel");
        m_cancelBtn.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelBtnActionPerformed(evt);
            }
        });

        // The banner is a pale yellow opaque label. Its icon, info.png, is looked up as a resource
        // beside this class in its package.
        m_information.setBackground(new Color(255, 255, 204));
        m_information.setFont(new Font("Dialog", Font.PLAIN, 12));
        m_information.setIcon(new ImageIcon(getClass().getResource("info.png")));
        m_information.setText("You pressed unkown key at the remote control.");
        m_information.setBorder(BorderFactory.createEtchedBorder());
        m_information.setOpaque(true);

        m_scriptList.setModel(m_scriptListModel);
        // Single selection ensures getSelectedValue names exactly the one script used on OK.
        m_scriptList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_scriptList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                scriptListValueChanged(e);
            }
        });
        jScrollPane.setViewportView(m_scriptList);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The banner spans the full width at the top. Under it, the labels sit beside the name
        // field, the script list and the description, and OK and Cancel are aligned at the bottom
        // right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addComponent(jLabel2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE).addComponent(m_nameTxtFld, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE).addComponent(jLabel3).addComponent(m_descLbl, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE))).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(m_okBtn).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(m_cancelBtn))).addContainerGap()).addComponent(m_information, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(m_information, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addComponent(m_nameTxtFld, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel2).addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel3).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(m_descLbl, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(m_cancelBtn).addComponent(m_okBtn)).addContainerGap()));
        // Sizes the dialog before centring it on screen. Reversing these two calls would centre
        // the unsized window.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Adds nothing, so the code still has no event and the same key reopens the dialog on its next
     * press.
     */
    protected void cancelBtnActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * OK is enabled only while a script is selected, so getSelectedValue is not null here. The
     * event is stored with the code from setRc5Code and its enable flag set to true.
     */
    protected void okBtnActionPerformed(ActionEvent evt) {

        long scriptId = ((Script) m_scriptList.getSelectedValue()).getId();
        try {
            synchronized (m_configContainer) {
                m_configContainer.addEvent(m_rc5Code, m_nameTxtFld.getText(),
                        scriptId, true);
            }
            dispose();
        } catch (IOException e) {
            ConfigContainer.errorMsg();
            System.exit(1);
        }
    }

    /**
     * Stores the code used by OK and resets the form. clearSelection fires scriptListValueChanged,
     * which disables OK and shows the default description.
     */
    public void setRc5Code(int rc5Code) {
        m_rc5Code = rc5Code;

        m_nameTxtFld.setText("");
        m_scriptList.clearSelection();
        m_okBtn.setEnabled(false);
    }

    /**
     * The only place that enables OK. A non-empty selection enables it and shows that script's
     * description. An empty selection disables it and restores DEFAULT_DESCRIPTION_TEXT.
     */
    protected void scriptListValueChanged(ListSelectionEvent e) {
		Script selectedScript;

		if(!m_scriptList.isSelectionEmpty()) {
			m_okBtn.setEnabled(true);
			selectedScript = (Script)m_scriptList.getSelectedValue();
			m_descLbl.setText(selectedScript.getDescription());
		}
		else {
			m_okBtn.setEnabled(false);
			m_descLbl.setText(DEFAULT_DESCRIPTION_TEXT);
		}
	}
}
