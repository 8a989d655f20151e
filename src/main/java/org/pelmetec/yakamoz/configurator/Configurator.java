/*
 * Swing window that edits the shared ConfigContainer: a check list of events, a list of scripts,
 * the daemon's start/stop control, the run-on-startup option, and import/export of the whole
 * configuration. Handlers only write to the container. The lists and the option box change only in
 * fillConfiguration, which the container's change listener calls, so the window always shows the
 * container's state rather than a copy kept here. Each access to the container holds the
 * container's monitor. The class is also a DaemonExecuteListener, so the daemon label and button
 * follow the daemon's starts and stops. An IOException from any container write shows
 * ConfigContainer.errorMsg() and ends the JVM with status 1.
 */
package org.pelmetec.yakamoz.configurator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.pelmetec.yakamoz.DaemonExecuteListener;
import org.pelmetec.yakamoz.Yakamoz;
import org.pelmetec.yakamoz.common.ConfigContainer;
import org.pelmetec.yakamoz.common.Event;
import org.pelmetec.yakamoz.common.NotValidXMLFileException;
import org.pelmetec.yakamoz.common.NotValidYakamozFileException;
import org.pelmetec.yakamoz.common.Script;

/**
 * Configurator window: events, scripts, the daemon, options, import and
 * export of the configuration.
 */
public class Configurator extends JFrame implements DaemonExecuteListener {

    /**
     * Creates new form Configurator.
     * 
     * @param yakamoz
     *            Program which runs the daemon.
     * @param configContainer
     *            Actual container storing informations about the events and
     *            scripts.
     */
    public Configurator(Yakamoz yakamoz, ConfigContainer configContainer) {
        m_yakamoz = yakamoz;
        m_configContainer = configContainer;
        // Both models must exist before initComponents, because it hands m_eventListModel to the
        // CheckList and m_scriptListModel to the script JList.
        m_eventListModel = new DefaultListModel();
        m_scriptListModel = new DefaultListModel();
        initComponents();
        // One dialog of each kind is made here and reused, as Daemon does with AddEvent.
        m_editEventDlg = new EditEvent(m_configContainer);
        // Each reused dialog is given the container, so edits made there reach this window through
        // the change listener rather than through a return value.
        m_editScriptDlg = new EditScript(m_configContainer);
        m_addScriptDlg = new AddScript(m_configContainer);
        // The window is refilled on every configuration change, wherever it is made. The listener
        // is added once the components exist.
        synchronized (m_configContainer) {
            m_configContainer.addChangeListener(new ChangeListener() {

                public void stateChanged(ChangeEvent e) {
                    fillConfiguration();
                }
            });
        }
        // The listener reacts to changes, so the configuration already in the container is copied
        // into the lists once here.
        fillConfiguration();
        // initComponents sets no text on m_daemonLbl or m_daemonBtn. The direct call below gives
        // them their first text from the daemon's current state, and the listener keeps them in
        // step afterwards.
        m_yakamoz.addDaemonExecuteListener(this);
        if (m_yakamoz.isDaemonAlive()) {
            daemonExecuted();
        } else {
            daemonTerminated();
        }
    }

    /**
     * Dispose the window.
     */
    public void terminate() {
        // Unlike the close box, which only hides the frame, dispose releases the window's native
        // resources.
        dispose();
    }

    /**
     * Action when Daemon is executed.
     */
    public void daemonExecuted() {
        // The button's text is only a label: daemonBtnActionPerformed asks Yakamoz for the real
        // state instead of reading it.
        m_daemonLbl.setText("Daemon is running.");
        m_daemonBtn.setText("Stop");
    }

    /**
     * Action when Daemon is terminated.
     */
    public void daemonTerminated() {
        m_daemonLbl.setText("Daemon is stopped.");
        m_daemonBtn.setText("Start");
    }

    /**
     * Fill the lists of events and scripts, the boxes of enabled events and
     * the option from the container.
     */
    @SuppressWarnings("unchecked")
    protected void fillConfiguration() {
        List<Event> allEvent;
        List<Script> allScript;
        boolean runOnStartup;
        // The events, scripts and option are read together under one lock, so all three come from
        // the same configuration state. The Swing models are filled afterwards, outside the lock.
        synchronized (m_configContainer) {
            allEvent = m_configContainer.getAllEvent();
            allScript = m_configContainer.getAllScript();
            runOnStartup = m_configContainer.isDaemonRunOnStartup();
        }
        // The models are cleared and refilled as a whole, so removed or renamed entries disappear
        // without being matched one by one.
        m_eventListModel.clear();
        for (int i = 0; i < allEvent.size(); i++) {
            m_eventListModel.addElement(allEvent.get(i));
            // Box i belongs to row i. For example, events [A enabled, B disabled] become rows 0
            // and 1 with box states true and false.
            m_eventCheckList.setState(i, allEvent.get(i).isEnable());
        }
        m_eventCheckList.repaint();
        m_scriptListModel.clear();
        for (int i = 0; i < allScript.size(); i++) {
            m_scriptListModel.addElement(allScript.get(i));
        }
        // JCheckBox.setSelected fires no ActionEvent, so refilling the box does not call
        // runOnStartupChkBoxActionPerformed, and the option is not written back to the container.
        m_runOnStartupChkBox.setSelected(runOnStartup);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The check list shares m_eventListModel, so fillConfiguration's changes to the model show
        // up directly in this component.
        m_eventCheckList = new CheckList(m_eventListModel);
        m_editEventBtn = new JButton();
        m_removeEventBtn = new JButton();
        m_scriptList = new JList();
        m_addScriptBtn = new JButton();
        m_editScriptBtn = new JButton();
        m_removeScriptBtn = new JButton();
        m_daemonLbl = new JLabel();
        m_daemonBtn = new JButton();
        m_runOnStartupChkBox = new JCheckBox();
        m_importBtn = new JButton();
        m_exportBtn = new JButton();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jScrollPane = new JScrollPane();

        setTitle("Configurator");
        // Closing only hides the window; the daemon and the tray icon own the program's life.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

        jLabel1.setText("Events:");

        jLabel2.setText("Scripts:");

        // Item events from the check list are what turn a ticked or cleared box into a stored
        // enabled flag.
        m_eventCheckList.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                eventCheckListItemStateChanged(evt);
            }
        });

        m_editEventBtn.setText("Edit...");
        m_editEventBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editEventBtnActionPerformed(evt);
            }
        });

        m_removeEventBtn.setText("Remove");
        m_removeEventBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeEventBtnActionPerformed(evt);
            }
        });

        m_scriptList.setModel(m_scriptListModel);
        // With single selection, getSelectedValue names exactly the one script that the edit and
        // remove buttons act on.
        m_scriptList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane.setViewportView(m_scriptList);

        m_addScriptBtn.setText("Add...");
        m_addScriptBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Adding needs no selection, so the shared dialog is simply shown. Any new script
                // appears only once the container reports the change.
                m_addScriptDlg.setVisible(true);
            }
        });

        m_editScriptBtn.setText("Edit...");
        m_editScriptBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editScriptBtnActionPerformed(evt);
            }
        });

        m_removeScriptBtn.setText("Remove");
        m_removeScriptBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeScriptBtnActionPerformed(evt);
            }
        });

        // This button gets no text here; daemonExecuted or daemonTerminated in the constructor
        // sets it.
        m_daemonBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                daemonBtnActionPerformed(evt);
            }
        });

        m_runOnStartupChkBox.setText("Run daemon on startup");
        // An ActionListener fires only on user clicks, not on setSelected, which keeps the refill
        // in fillConfiguration from storing the option again.
        m_runOnStartupChkBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                runOnStartupChkBoxActionPerformed(evt);
            }
        });

        m_importBtn.setText("Import...");
        m_importBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                importBtnActionPerformed(evt);
            }
        });

        m_exportBtn.setText("Export...");
        m_exportBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportBtnActionPerformed(evt);
            }
        });

        // Horizontally, each list sits beside a column of equal-width buttons. The lists start at
        // 259 pixels wide and absorb extra width (Short.MAX_VALUE), while the button columns do
        // not grow. The non-resizable parallel groups (false) keep the button columns at the
        // widest button's width.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(m_eventCheckList, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(m_editEventBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(m_removeEventBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addComponent(jLabel2)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                            .addComponent(m_addScriptBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(m_editScriptBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(m_removeScriptBtn, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(m_daemonLbl)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(m_daemonBtn))
                    .addComponent(m_runOnStartupChkBox)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(m_importBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_exportBtn)))
                .addContainerGap())
        );
        // Vertically, each list starts 120 pixels tall and takes extra height. The daemon label
        // and button, and the import and export buttons, share a text baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(m_eventCheckList, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(m_editEventBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_removeEventBtn)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(m_addScriptBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_editScriptBtn)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(m_removeScriptBtn)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(m_daemonLbl)
                    .addComponent(m_daemonBtn))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(m_runOnStartupChkBox)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(m_importBtn)
                    .addComponent(m_exportBtn))
                .addContainerGap())
        );

        // pack sizes the frame from the layout's preferred sizes. setLocationRelativeTo(null) then
        // centres it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    /**
     * Store the enabled flag of the event whose box was ticked or cleared.
     * The check list selects the row of the box before it tells its
     * listeners.
     */
    protected void eventCheckListItemStateChanged(ItemEvent evt) {
        // The selected row is the event whose box changed, because the check list selects the row
        // before it notifies listeners.
        Event selectedEvent = (Event) m_eventCheckList.getSelectedValue();
        // Anything other than SELECTED, i.e. DESELECTED, clears the flag.
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            selectedEvent.setEnable();
        } else {
            selectedEvent.setDisable();
        }
        try {
            synchronized (m_configContainer) {
                // The whole Event is passed back to the container, so the new flag is stored along
                // with the event's other fields.
                m_configContainer.editEvent(selectedEvent);
            }
        } catch (IOException io) {
            ConfigContainer.errorMsg();
            // Each container write in this class treats an IOException as fatal: it shows the
            // message, then ends the JVM with status 1.
            System.exit(1);
        }
    }

    /**
     * Open the dialog editing the selected event.
     */
    protected void editEventBtnActionPerformed(ActionEvent evt) {
        // With nothing selected, the button does nothing.
        if (m_eventCheckList.isSelectionEmpty()) {
            return;
        }
        // The dialog is reused, so it must be given the event before it is shown each time.
        // Otherwise it would show the previously edited event.
        m_editEventDlg.setEventToEdit((Event) m_eventCheckList.getSelectedValue());
        m_editEventDlg.setVisible(true);
    }

    /**
     * Remove the selected event.
     */
    protected void removeEventBtnActionPerformed(ActionEvent evt) {
        if (m_eventCheckList.isSelectionEmpty()) {
            return;
        }
        try {
            synchronized (m_configContainer) {
                // The event is removed by its RC5 code. The row disappears only when the change
                // listener refills the list.
                m_configContainer.removeEvent(((Event) m_eventCheckList.getSelectedValue()).getCode());
            }
        } catch (IOException io) {
            ConfigContainer.errorMsg();
            System.exit(1);
        }
    }

    /**
     * Open the dialog editing the selected script.
     */
    protected void editScriptBtnActionPerformed(ActionEvent evt) {
        if (m_scriptList.isSelectionEmpty()) {
            return;
        }
        // As with events, the reused dialog must receive the script before setVisible.
        m_editScriptDlg.setScriptToEdit((Script) m_scriptList.getSelectedValue());
        m_editScriptDlg.setVisible(true);
    }

    /**
     * Remove the selected script.
     */
    protected void removeScriptBtnActionPerformed(ActionEvent evt) {
        if (m_scriptList.isSelectionEmpty()) {
            return;
        }
        try {
            synchronized (m_configContainer) {
                // The script is removed by its id; the list refreshes through the change listener.
                m_configContainer.removeScript(((Script) m_scriptList.getSelectedValue()).getId());
            }
        } catch (IOException io) {
            ConfigContainer.errorMsg();
            System.exit(1);
        }
    }

    /**
     * Stop the daemon when it runs, otherwise start it.
     */
    protected void daemonBtnActionPerformed(ActionEvent evt) {
        // The daemon's live state decides the action. The label and button are updated by the
        // daemonExecuted and daemonTerminated callbacks, not here.
        if (m_yakamoz.isDaemonAlive()) {
            m_yakamoz.closeDaemon();
        } else {
            m_yakamoz.runDaemon();
        }
    }

    /**
     * Store the option running the daemon on startup.
     */
    protected void runOnStartupChkBoxActionPerformed(ActionEvent evt) {
        try {
            synchronized (m_configContainer) {
                // When the action fires, isSelected already holds the state the user just clicked.
                m_configContainer.runDaemonOnStartup(m_runOnStartupChkBox.isSelected());
            }
        } catch (IOException io) {
            ConfigContainer.errorMsg();
            System.exit(1);
        }
    }

    /**
     * Replace the configuration by a chosen file, if it is a valid Yakamoz
     * file.
     */
    protected void importBtnActionPerformed(ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        // Cancelling or closing the chooser leaves the configuration unchanged.
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        String path = fileChooser.getSelectedFile().getAbsolutePath();
        try {
            synchronized (m_configContainer) {
                // Validation comes first, so an invalid file throws before loadDataFromFile can
                // replace anything. Both calls share one lock, so no other thread can change the
                // container between the check and the load.
                m_configContainer.isValid(path);
                m_configContainer.loadDataFromFile(path);
            }
        } catch (NotValidXMLFileException e) {
            // Invalid files only produce a message; the current configuration stays in place.
            JOptionPane.showMessageDialog(this, "The file isn't a valid XML file.", "Error", JOptionPane.ERROR_MESSAGE);
        } catch (NotValidYakamozFileException e) {
            JOptionPane.showMessageDialog(this, "The file isn't a Yakamoz configuration file.", "Error", JOptionPane.ERROR_MESSAGE);
        } catch (IOException io) {
            // Read failures during import are fatal here, as with every other write.
            ConfigContainer.errorMsg();
            System.exit(1);
        }
    }

    /**
     * Save the configuration to a chosen file.
     */
    protected void exportBtnActionPerformed(ActionEvent evt) {
        JFileChooser fileChooser = new JFileChooser();
        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            synchronized (m_configContainer) {
                // Export only writes a file, so the window does not change.
                m_configContainer.saveDataToFile(fileChooser.getSelectedFile().getAbsolutePath());
            }
        } catch (IOException io) {
            ConfigContainer.errorMsg();
            System.exit(1);
        }
    }

    /**
     * Used to ask whether the daemon is alive, and to start and stop it.
     */
    protected Yakamoz m_yakamoz;
    protected ConfigContainer m_configContainer;
    protected DefaultListModel m_eventListModel;
    protected DefaultListModel m_scriptListModel;
    /**
     * The dialogs are created once in the constructor and reused for every edit or add.
     */
    protected EditEvent m_editEventDlg;
    protected EditScript m_editScriptDlg;
    protected AddScript m_addScriptDlg;
    /**
     * Holds the events; each row's box shows and sets the event's enabled flag.
     */
    protected CheckList m_eventCheckList;
    protected JButton m_editEventBtn;
    protected JButton m_removeEventBtn;
    protected JList m_scriptList;
    protected JButton m_addScriptBtn;
    protected JButton m_editScriptBtn;
    protected JButton m_removeScriptBtn;
    protected JLabel m_daemonLbl;
    protected JButton m_daemonBtn;
    protected JCheckBox m_runOnStartupChkBox;
    protected JButton m_importBtn;
    protected JButton m_exportBtn;
    protected JLabel jLabel1;
    protected JLabel jLabel2;
    protected JScrollPane jScrollPane;
}
