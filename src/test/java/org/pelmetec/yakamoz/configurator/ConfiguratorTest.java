/*
 * Drives the Configurator window through Swing the way a user would. setUp stores two scripts and
 * two events, one enabled and one disabled, starts the application and opens the configurator on
 * the event thread. Steps that touch components run inside edt(). Buttons that open modal dialogs
 * are clicked with invokeLater, so the test thread stays free to find the dialog with showing()
 * and act on it. Results are checked in the window's list models and in saved(), which reads the
 * file afresh. Some tests also send codes with press() and wait until the matching script has run,
 * and tearDown stops the application after each test.
 */
package org.pelmetec.yakamoz.configurator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.pelmetec.yakamoz.TestSupport.*;

import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.pelmetec.yakamoz.Yakamoz;
import org.pelmetec.yakamoz.common.ConfigContainer;
import org.pelmetec.yakamoz.common.Event;
import org.pelmetec.yakamoz.common.Script;

/**
 * The Configurator window, opened as the tray menu opens it, and its dialogs.
 */
public class ConfiguratorTest {

    /**
     * The running application; tearDown passes it to stop().
     */
    private Yakamoz m_yakamoz;
    private Configurator m_window;
    /**
     * Ids of the "tv" and "radio" scripts, which the events Power (1234) and Mute (1235) point to.
     */
    private long m_tvId;
    private long m_radioId;

    @Before
    public void setUp() throws Exception {
        reset();
        ConfigContainer config = new ConfigContainer();
        m_tvId = addScript(config, "tv");
        m_radioId = addScript(config, "radio");
        config.addEvent(1234, "Power", m_tvId, true);
        config.addEvent(1235, "Mute", m_radioId, false);
        m_yakamoz = start();
        edt(() -> {
            m_yakamoz.runConfigurator();
            return null;
        });
        m_window = showing(Configurator.class, null);
    }

    @After
    public void tearDown() throws Exception {
        stop(m_yakamoz);
    }

    /**
     * Each call builds a new container from the file, so assertions see only what the window
     * actually persisted.
     */
    private static ConfigContainer saved() throws Exception {
        return new ConfigContainer();
    }

    private static void clickBox(CheckList list, int row) throws Exception {
        edt(() -> {
            // Sends a single MOUSE_CLICKED one pixel inside the row's cell bounds. The CheckList
            // reacts to this the way it reacts to a real click on that row.
            Rectangle cell = list.m_listCheckBox.getCellBounds(row, row);
            list.m_listCheckBox.dispatchEvent(new MouseEvent(list.m_listCheckBox, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, cell.x + 1, cell.y + 1, 1, false));
            return null;
        });
    }

    /** Clicks the button, then picks the file in the chooser that it opens. */
    private static void choose(JButton button, File file) throws Exception {
        // doClick opens a modal chooser, which would block if run synchronously. Queuing the click
        // lets this thread wait for the chooser and then fill it in.
        SwingUtilities.invokeLater(button::doClick);
        JFileChooser chooser = showing(JFileChooser.class, null);
        edt(() -> {
            chooser.setSelectedFile(file.getAbsoluteFile());
            chooser.approveSelection();
            return null;
        });
        // Waits for an empty task on the event thread, so the work queued by approveSelection has
        // run before the caller checks any results.
        edt(() -> null);
    }

    @Test
    public void windowListsEventsAndScripts() throws Exception {
        edt(() -> {
            // Both models list entries in the order setUp added them.
            assertEquals("[Power, Mute]", m_window.m_eventListModel.toString());
            assertTrue(m_window.m_eventCheckList.getState(0));
            assertFalse(m_window.m_eventCheckList.getState(1));
            assertEquals("[tv, radio]", m_window.m_scriptListModel.toString());
            return null;
        });
    }

    @Test
    public void boxesEnableAndDisableEvents() throws Exception {
        // Each click toggles a row: Power goes from enabled to disabled, and Mute from disabled to
        // enabled. saved() shows the change is written to the file at once.
        clickBox(m_window.m_eventCheckList, 0);
        clickBox(m_window.m_eventCheckList, 1);
        assertFalse(saved().getEvent(1234).isEnable());
        assertTrue(saved().getEvent(1235).isEnable());
        edt(() -> {
            assertFalse(m_window.m_eventCheckList.getState(0));
            assertTrue(m_window.m_eventCheckList.getState(1));
            return null;
        });
        // Power (tv) is pressed before Mute (radio). Once radio's script has run, tv's script must
        // not have run, so the running daemon follows the change without a restart.
        press(1234);
        press(1235);
        waitFor(() -> ran("radio"));
        assertFalse(ran("tv"));

        // Ticking row 0 again re-enables Power, and its script runs on the next press.
        clickBox(m_window.m_eventCheckList, 0);
        press(1234);
        waitFor(() -> ran("tv"));
    }

    @Test
    public void removeDeletesSelectedEventAndScript() throws Exception {
        edt(() -> {
            // These first two clicks come with nothing selected. They must change no list and
            // throw nothing before the selected rows are removed.
            m_window.m_removeEventBtn.doClick();
            m_window.m_removeScriptBtn.doClick();
            m_window.m_eventCheckList.setSelectedIndex(0);
            m_window.m_removeEventBtn.doClick();
            m_window.m_scriptList.setSelectedIndex(0);
            m_window.m_removeScriptBtn.doClick();
            assertEquals("[Mute]", m_window.m_eventListModel.toString());
            assertEquals("[radio]", m_window.m_scriptListModel.toString());
            return null;
        });
        assertEquals(1, saved().getAllEvent().size());
        assertEquals(1235, saved().getAllEvent().get(0).getCode());
        assertEquals(1, saved().getAllScript().size());
        assertEquals(m_radioId, saved().getAllScript().get(0).getId());
    }

    @Test
    public void addScriptStoresScript() throws Exception {
        // The add dialog blocks doClick, so the click is queued.
        SwingUtilities.invokeLater(m_window.m_addScriptBtn::doClick);
        AddScript dialog = showing(AddScript.class, null);
        edt(() -> {
            dialog.m_nameTxtField.setText("lamp");
            dialog.m_descTxtArea.setText("Turns the lamp on");
            dialog.m_pathTxtField.setText("/lamp.sh");
            dialog.m_okBtn.doClick();
            // The list model already shows the new script within the same event-thread task as the
            // OK click.
            assertEquals("[tv, radio, lamp]", m_window.m_scriptListModel.toString());
            return null;
        });
        // Index 2 is the third script, after "tv" and "radio".
        Script lamp = saved().getAllScript().get(2);
        assertEquals("lamp", lamp.getName());
        assertEquals("Turns the lamp on", lamp.getDescription());
        assertEquals("/lamp.sh", lamp.getFileName());
    }

    @Test
    public void helpLinkOpensShippedHelpFile() throws Exception {
        // Copies the help page from the project directory, taken from the basedir property, into
        // help/help.htm under the working directory, which is where the link is expected to find
        // it.
        File help = new File("help", "help.htm");
        help.getParentFile().mkdirs();
        Files.copy(new File(System.getProperty("basedir"), "help/help.htm").toPath(), help.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        SwingUtilities.invokeLater(m_window.m_addScriptBtn::doClick);
        AddScript dialog = showing(AddScript.class, null);
        // A file that isn't there makes Desktop.open throw; one that can't be shown is ignored.
        edt(() -> {
            // The click at (1, 1) falls inside the label. The test passes as long as no exception
            // escapes the event-thread task.
            dialog.m_helpLbl.dispatchEvent(new MouseEvent(dialog.m_helpLbl, MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, 1, 1, 1, false));
            return null;
        });
    }

    @Test
    public void editStoresNewValues() throws Exception {
        edt(() -> {
            // Selects Power so the edit button has a selected event to work on.
            m_window.m_eventCheckList.setSelectedIndex(0);
            return null;
        });
        SwingUtilities.invokeLater(m_window.m_editEventBtn::doClick);
        EditEvent eventDialog = showing(EditEvent.class, null);
        edt(() -> {
            eventDialog.m_nameTxtFld.setText("TV");
            // Row 1 of the dialog's script list is "radio", so the event's script id becomes
            // m_radioId. The enabled flag is not touched and stays true.
            eventDialog.m_scriptList.setSelectedIndex(1);
            eventDialog.m_okBtn.doClick();
            return null;
        });
        Event event = saved().getEvent(1234);
        assertEquals("TV", event.getName());
        assertEquals(m_radioId, event.getScriptId());
        assertTrue(event.isEnable());

        edt(() -> {
            m_window.m_scriptList.setSelectedIndex(0);
            return null;
        });
        SwingUtilities.invokeLater(m_window.m_editScriptBtn::doClick);
        EditScript scriptDialog = showing(EditScript.class, null);
        edt(() -> {
            // The dialog opens already filled with the selected script's current values.
            assertEquals("tv", scriptDialog.m_nameTxtField.getText());
            scriptDialog.m_nameTxtField.setText("television");
            scriptDialog.m_descTxtArea.setText("Big screen");
            scriptDialog.m_pathTxtField.setText("/tv.sh");
            scriptDialog.m_okBtn.doClick();
            return null;
        });
        Script script = saved().getScript(m_tvId);
        assertEquals("television", script.getName());
        assertEquals("Big screen", script.getDescription());
        assertEquals("/tv.sh", script.getFileName());
    }

    @Test
    public void importRefusesInvalidFilesAndLoadsValidOne() throws Exception {
        // A snapshot of the file, which every refused import must leave byte-for-byte unchanged.
        String before = new String(Files.readAllBytes(CONFIG.toPath()));
        File file = new File("import.xml");
        // Each pair holds the file content and the exact message shown for it: text that is not
        // XML, then XML with a foreign root.
        String[][] invalid = {
            {"no xml", "The file isn't a valid XML file."},
            {"<Other />", "The file isn't a Yakamoz configuration file."}};
        for (String[] content : invalid) {
            write(file, content[0], false);
            choose(m_window.m_importBtn, file);
            JOptionPane message = showing(JOptionPane.class, null);
            assertEquals(content[1], message.getMessage());
            edt(() -> {
                // Closing the message window lets the next round's showing() find the new message,
                // not this one.
                SwingUtilities.getWindowAncestor(message).dispose();
                return null;
            });
            assertEquals(before, new String(Files.readAllBytes(CONFIG.toPath())));
        }

        // The valid file holds no events, one script with id 5, and DaemonOnStartup set to false.
        // After import, the events are gone, the script list shows only the imported script and
        // the startup box is cleared, so an import replaces the configuration rather than merging
        // into it.
        write(file, "<Yakamoz><EventList /><ScriptList><Script path=\"/p\" name=\"imported\" id=\"5\" description=\"\" />"
                + "</ScriptList><Options DaemonOnStartup=\"false\" /></Yakamoz>", false);
        choose(m_window.m_importBtn, file);
        assertEquals("imported", saved().getScript(5).getName());
        assertTrue(saved().getAllEvent().isEmpty());
        edt(() -> {
            assertEquals("[imported]", m_window.m_scriptListModel.toString());
            assertFalse(m_window.m_runOnStartupChkBox.isSelected());
            return null;
        });
    }

    @Test
    public void exportWritesValidFile() throws Exception {
        File file = new File("export.xml");
        // Deleting first ensures that the file validated afterwards was written by this export.
        file.delete();
        choose(m_window.m_exportBtn, file);
        saved().isValid(file.getPath());
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("name=\"Power\""));
    }

    @Test
    public void optionRunDaemonOnStartupIsStored() throws Exception {
        edt(() -> {
            // The box starts selected even though setUp never sets the option, so a fresh
            // configuration defaults to running the daemon on startup.
            assertTrue(m_window.m_runOnStartupChkBox.isSelected());
            m_window.m_runOnStartupChkBox.doClick();
            return null;
        });
        assertFalse(saved().isDaemonRunOnStartup());
    }

    @Test
    public void daemonButtonStopsAndStartsDaemon() throws Exception {
        edt(() -> {
            assertEquals("Daemon is running.", m_window.m_daemonLbl.getText());
            // Clicking stops the daemon at once, so the label and button text change within the
            // same task.
            m_window.m_daemonBtn.doClick();
            assertFalse(m_yakamoz.isDaemonAlive());
            assertEquals("Daemon is stopped.", m_window.m_daemonLbl.getText());
            assertEquals("Start", m_window.m_daemonBtn.getText());
            return null;
        });
        // Waits for the daemon to finish before the second click starts a new one.
        awaitDaemonEnd(m_yakamoz);
        edt(() -> {
            m_window.m_daemonBtn.doClick();
            assertTrue(m_yakamoz.isDaemonAlive());
            assertEquals("Daemon is running.", m_window.m_daemonLbl.getText());
            assertEquals("Stop", m_window.m_daemonBtn.getText());
            return null;
        });
    }

    @Test
    public void checkListNotifiesListenerAfterFailingOne() throws Exception {
        DefaultListModel model = new DefaultListModel();
        List<Integer> changes = new ArrayList<Integer>();
        // A standalone CheckList built on a raw model, with no Configurator involved.
        CheckList list = edt(() -> {
            CheckList created = new CheckList(model);
            model.addElement("row");
            // The first listener always throws. The second must still receive every event, so one
            // failing listener does not stop the others from being notified.
            created.addItemListener(e -> {
                throw new RuntimeException();
            });
            created.addItemListener(e -> changes.add(e.getStateChange()));
            return created;
        });
        clickBox(list, 0);
        clickBox(list, 0);
        // Two clicks give SELECTED then DESELECTED, so a new row starts unchecked.
        assertEquals(List.of(ItemEvent.SELECTED, ItemEvent.DESELECTED), changes);
    }
}
