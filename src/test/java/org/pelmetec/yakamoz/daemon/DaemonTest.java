/*
 * Checks how the running daemon handles incoming codes. Each test stores events and scripts before
 * start(), then sends codes with press() and uses ran() to see which scripts ran. An enabled event
 * runs its script and a disabled one runs nothing. An unknown code opens AddEvent: OK stores a new
 * enabled event, and Cancel stores nothing. tearDown stops the application after every test.
 */
package org.pelmetec.yakamoz.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.pelmetec.yakamoz.TestSupport.*;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.pelmetec.yakamoz.Yakamoz;
import org.pelmetec.yakamoz.common.ConfigContainer;
import org.pelmetec.yakamoz.common.Event;
import org.pelmetec.yakamoz.common.EventNotFoundException;

/**
 * Codes read from the receiver's stand-in, as the daemon handles them.
 */
public class DaemonTest {

    private Yakamoz m_yakamoz;
    /**
     * Events and scripts are added through this container before start(), so the daemon sees them
     * when it starts.
     */
    private ConfigContainer m_config;

    @Before
    public void setUp() throws Exception {
        reset();
        m_config = new ConfigContainer();
    }

    @After
    public void tearDown() throws Exception {
        stop(m_yakamoz);
    }

    @Test
    public void enabledEventRunsItsScript() throws Exception {
        // A path holding "&" is stored as it is.
        m_config.addEvent(1234, "Power", addScript(m_config, "a&b"), true);
        m_yakamoz = start();
        press(1234);
        waitFor(() -> ran("a&b"));
    }

    @Test
    public void disabledEventRunsNothing() throws Exception {
        m_config.addEvent(1234, "Off", addScript(m_config, "off"), false);
        m_config.addEvent(1235, "On", addScript(m_config, "on"), true);
        m_yakamoz = start();
        // The disabled code is sent first. Once "on" has run, "off" must not have run.
        press(1234);
        press(1235);
        waitFor(() -> ran("on"));
        assertFalse(ran("off"));
    }

    @Test
    public void unknownCodeOpensAddEvent() throws Exception {
        long scriptId = addScript(m_config, "light");
        m_yakamoz = start();
        press(4321);
        AddEvent dialog = showing(AddEvent.class, null);
        // The script list is the dialog's only JList, and the buttons are told apart by their
        // text.
        JList scripts = find(dialog, JList.class, null);
        JButton ok = find(dialog, JButton.class, "OK");
        edt(() -> {
            assertEquals("light", scripts.getModel().getElementAt(0).toString());
            // OK stays disabled until both a name and a script are chosen.
            assertFalse(ok.isEnabled());
            find(dialog, JTextField.class, null).setText("Light");
            scripts.setSelectedIndex(0);
            assertTrue(ok.isEnabled());
            ok.doClick();
            return null;
        });
        // A fresh container reads the event the dialog stored, and the event is enabled without
        // the user ticking anything.
        Event event = new ConfigContainer().getEvent(4321);
        assertEquals("Light", event.getName());
        assertEquals(scriptId, event.getScriptId());
        assertTrue(event.isEnable());
        // The same code now runs the chosen script, without a restart.
        press(4321);
        waitFor(() -> ran("light"));

        // Each new unknown code opens its own AddEvent dialog.
        press(4322);
        AddEvent again = showing(AddEvent.class, null);
        edt(() -> {
            find(again, JButton.class, "Cancel").doClick();
            return null;
        });
        // After Cancel, the lookup must throw EventNotFoundException. Finding the event fails the
        // test.
        try {
            new ConfigContainer().getEvent(4322);
            throw new AssertionError("Cancel stored the event");
        } catch (EventNotFoundException e) {
        }
    }
}
