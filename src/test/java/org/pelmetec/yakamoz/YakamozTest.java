/*
 * JUnit tests that start a Yakamoz whose listener records daemon start and stop calls. They check
 * the config.xml written or kept at start, the device state reported on System.err and in a label,
 * and the tray menu's Preferences and Quit items. One tray program is launched for the whole
 * class, so Java has a system tray. Each test starts from reset() and ends with stop(), which
 * waits for the daemon's loop to finish.
 */
package org.pelmetec.yakamoz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.pelmetec.yakamoz.TestSupport.*;

import java.awt.Label;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pelmetec.yakamoz.configurator.Configurator;

/**
 * Start, device state and tray menu, with Debian's trayer giving Java a system tray.
 */
public class YakamozTest {

    /**
     * One tray process serves all tests; it is destroyed after the last one.
     */
    private static Process s_trayer;
    private Yakamoz m_yakamoz;
    /**
     * Listener calls in order, compared as the list's toString, e.g. "[executed, terminated]".
     */
    private final List<String> m_calls = new ArrayList<String>();

    @BeforeClass
    public static void startTray() throws Exception {
        s_trayer = new ProcessBuilder("trayer").start();
        // SystemTray.isSupported() stays false until the tray program is up, so the tests wait for
        // it.
        waitFor(() -> SystemTray.isSupported());
    }

    @AfterClass
    public static void stopTray() {
        s_trayer.destroy();
    }

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() throws Exception {
        stop(m_yakamoz);
    }

    private Yakamoz startWithListener() {
        m_yakamoz = new Yakamoz();
        // The listener is added before run(), so the first start is recorded too.
        m_yakamoz.addDaemonExecuteListener(new DaemonExecuteListener() {
            public void daemonExecuted() {
                m_calls.add("executed");
            }

            public void daemonTerminated() {
                m_calls.add("terminated");
            }
        });
        m_yakamoz.run();
        return m_yakamoz;
    }

    @Test
    public void startMakesDefaultConfigurationAndRunsDaemon() throws Exception {
        startWithListener();
        assertTrue(m_yakamoz.isDaemonAlive());
        assertEquals("[executed]", m_calls.toString());
        Element root = new SAXBuilder().build(CONFIG).getRootElement();
        assertEquals("Yakamoz", root.getName());
        assertNotNull(root.getChild("EventList"));
        assertNotNull(root.getChild("ScriptList"));
        assertEquals("true", root.getChild("Options").getAttributeValue("DaemonOnStartup"));
        // In Java source "\\script\\" is the five-character value \script\.
        assertEquals("\\script\\", root.getChild("Options").getAttributeValue("ScriptDirectory"));
    }

    @Test
    public void startLoadsExistingConfiguration() throws Exception {
        String existing = "<Yakamoz><EventList /><ScriptList /><Options DaemonOnStartup=\"false\" /></Yakamoz>";
        write(CONFIG, existing, false);
        startWithListener();
        // The file's bytes must be unchanged after startup, showing that an existing configuration
        // is loaded and not rewritten.
        assertEquals(existing, new String(Files.readAllBytes(CONFIG.toPath())));
    }

    @Test
    public void daemonReportsDeviceState() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        // The stream is autoflushing, so the polled text shows each message as soon as it is
        // printed; the original stream is restored in finally.
        System.setErr(new PrintStream(err, true));
        try {
            DEVICE.delete();
            startWithListener();
            waitFor(() -> err.toString().contains("Device is disconnected."));
            // An empty device file reads as connected with no codes, which gives the warning.
            write(DEVICE, "", false);
            waitFor(() -> err.toString().contains("Warning: No new code available."));
            showing(Label.class, "Device is connected.");
        } finally {
            System.setErr(oldErr);
        }
    }

    private static TrayIcon trayIcon() {
        TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
        // Returns null rather than failing, so waitFor can poll until an icon appears or goes
        // away.
        return icons.length == 0 ? null : icons[0];
    }

    private static void choose(TrayIcon icon, int item) throws Exception {
        MenuItem menuItem = icon.getPopupMenu().getItem(item);
        edt(() -> {
            // The ActionEvent is dispatched straight to the menu item on the event dispatch
            // thread, with no popup opened.
            menuItem.dispatchEvent(new ActionEvent(menuItem, ActionEvent.ACTION_PERFORMED, menuItem.getLabel()));
            return null;
        });
    }

    @Test
    public void trayMenuOpensConfiguratorAndQuitsDaemon() throws Exception {
        startWithListener();
        waitFor(() -> trayIcon() != null);
        TrayIcon icon = trayIcon();
        assertEquals("Preferences", icon.getPopupMenu().getItem(0).getLabel());
        choose(icon, 0);
        showing(Configurator.class, null);

        assertEquals("Quit", icon.getPopupMenu().getItem(1).getLabel());
        choose(icon, 1);
        // Quit stops the daemon at once and reports the stop to the listener.
        assertFalse(m_yakamoz.isDaemonAlive());
        assertEquals("[executed, terminated]", m_calls.toString());
        awaitDaemonEnd(m_yakamoz);
        assertEquals(null, trayIcon());

        // The daemon can be started again after Quit, and its tray icon returns; tearDown stops
        // it.
        m_yakamoz.runDaemon();
        assertTrue(m_yakamoz.isDaemonAlive());
        waitFor(() -> trayIcon() != null);
    }
}
