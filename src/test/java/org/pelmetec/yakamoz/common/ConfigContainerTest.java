/*
 * Checks that ConfigContainer writes each change to the configuration file. After each change the
 * test builds a new ConfigContainer and reads the values back through it. setUp calls reset()
 * before it builds the shared container, so every test starts from the state reset leaves. The
 * tests cover adding, editing and removing events and scripts that contain XML-special and
 * non-ASCII characters. They also cover lookups of unknown keys, telling non-XML files from
 * foreign XML, export followed by import, and the option to run the daemon on startup.
 */
package org.pelmetec.yakamoz.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.pelmetec.yakamoz.TestSupport.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

/**
 * The configuration's calls, read back through config.xml.
 */
public class ConfigContainerTest {

    /**
     * Tests make their changes through this instance, but they read through new instances, so a
     * value only counts once it has reached the file.
     */
    private ConfigContainer m_config;

    @Before
    public void setUp() throws Exception {
        reset();
        m_config = new ConfigContainer();
    }

    @Test
    public void eventsAndScriptsPersist() throws Exception {
        // The name, description and path hold an apostrophe, angle brackets and ampersands. If
        // saving did not escape them, the file could fail to parse or the values read back could
        // differ.
        long id = m_config.addScript("Mom's TV", "<on> & off", "/tv/a&b.sh");
        m_config.addEvent(1234, "Mom's TV", id, true);
        // The accented character checks that non-ASCII text survives the write and the read with
        // the same encoding.
        m_config.addEvent(1235, "Caf\u00e9", id, false);
        ConfigContainer read = new ConfigContainer();
        Event event = read.getEvent(1234);
        assertEquals("Mom's TV", event.getName());
        assertEquals(id, event.getScriptId());
        assertTrue(event.isEnable());
        assertFalse(read.getEvent(1235).isEnable());
        assertEquals("Caf\u00e9", read.getEvent(1235).getName());
        Script script = read.getScript(id);
        assertEquals("Mom's TV", script.getName());
        assertEquals("<on> & off", script.getDescription());
        assertEquals("/tv/a&b.sh", script.getFileName());

        // Script id 7 belongs to no added script, and the event still stores it as given, so
        // editEvent does not check the id against the script list.
        m_config.editEvent(1234, "TV & co", 7, false);
        m_config.editScript(id, "Tom's", "it's", "/x&y");
        read = new ConfigContainer();
        assertEquals("TV & co", read.getEvent(1234).getName());
        assertEquals(7, read.getEvent(1234).getScriptId());
        assertFalse(read.getEvent(1234).isEnable());
        assertEquals("Tom's", read.getScript(id).getName());
        assertEquals("it's", read.getScript(id).getDescription());
        assertEquals("/x&y", read.getScript(id).getFileName());

        // Only event 1234 and the one script are removed, so event 1235 must be the single event
        // left. This shows that removing a script does not remove events that refer to it.
        m_config.removeEvent(1234);
        m_config.removeScript(id);
        read = new ConfigContainer();
        assertEquals(1, read.getAllEvent().size());
        assertEquals(1235, read.getAllEvent().get(0).getCode());
        assertTrue(read.getAllScript().isEmpty());
    }

    @Test
    public void corruptFileIsReportedAndKept() throws Exception {
        // The file is cut off mid-element. The constructor must throw IOException, and the bytes
        // must stay as written, so a broken file is reported rather than overwritten.
        write(CONFIG, "<Yakamoz><EventList>", false);
        try {
            new ConfigContainer();
            fail();
        } catch (IOException e) {
        }
        assertEquals("<Yakamoz><EventList>", new String(Files.readAllBytes(CONFIG.toPath())));
    }

    @Test
    public void unknownCodeAndIdAreNotFound() throws Exception {
        try {
            m_config.getEvent(99);
            fail();
        } catch (EventNotFoundException e) {
        }
        try {
            m_config.getScript(99);
            fail();
        } catch (ScriptNotFoundException e) {
        }
    }

    @Test
    public void isValidTellsNonXmlFromForeignXml() throws Exception {
        File file = new File("checked.xml");
        write(file, "no xml", false);
        try {
            m_config.isValid(file.getPath());
            fail();
        } catch (NotValidXMLFileException e) {
        }
        // This content is well-formed and has the Yakamoz root with both lists, yet it is still
        // refused as a Yakamoz file, so the check looks beyond the root element.
        write(file, "<Yakamoz><EventList /><ScriptList /></Yakamoz>", false);
        try {
            m_config.isValid(file.getPath());
            fail();
        } catch (NotValidYakamozFileException e) {
        }
        // The file the container wrote itself must pass without any exception.
        m_config.isValid(CONFIG.getPath());
    }

    @Test
    public void exportedConfigurationImportsBack() throws Exception {
        long id = m_config.addScript("Light", "", "/light");
        // The steps are export, remove, then load. A fresh container still finds the script, so
        // loadDataFromFile writes the loaded data back to the configuration file, not just into
        // memory.
        m_config.saveDataToFile("exported.xml");
        m_config.removeScript(id);
        m_config.loadDataFromFile("exported.xml");
        assertEquals("Light", new ConfigContainer().getScript(id).getName());
    }

    @Test
    public void daemonOnStartupOptionIsSaved() throws Exception {
        // Only false is tested; a fresh container must read it back from the file.
        m_config.runDaemonOnStartup(false);
        assertFalse(new ConfigContainer().isDaemonRunOnStartup());
    }
}
