package org.pelmetec.yakamoz.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Provide manage event, script and another program configuration. Store all data
 * in memory (data content will be temporary), but changes are automatically
 * save in system file.
 */
public class ConfigContainer {

    /**
     * Static method return warning message in error occur case.
     */
    public static void errorMsg() {
        JOptionPane.showMessageDialog(null, "Can't get access to configuration file.", "Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Keep root element of all information about program configuration
     */
    protected Element m_rootDataBase;

    /**
     * Represent XML tree.
     */
    protected Document m_dataBaseDocument;

    /**
     * Path to XML feed.
     */
    protected String m_pathToSource;

    /**
     * List which contain ChangeListeners observed this component.
     */
    protected List<ChangeListener> m_listenerList = new ArrayList<ChangeListener>();

    /**
     * Constructor. Set path to system file with configuration. If this file
     * doesn't exist, construct new structure used for future programs. If file
     * exist, then load it from this place.
     * 
     * @throws IOException
     *             If occure problem with reading file.
     */
    public ConfigContainer() throws IOException {
        // The file name is relative, so it resolves against the process working directory. The
        // default tree below is built first and is written only when the file did not exist
        // before.
        this.m_pathToSource = OsDependConst.CONFIGURATION_FILE;
        this.m_rootDataBase = new Element("Yakamoz");
        this.m_rootDataBase.addContent(new Element("EventList"));
        this.m_rootDataBase.addContent(new Element("ScriptList"));
        this.m_rootDataBase.addContent(new Element("Options"));
        // Defaults come from ConfigConst and OsDependConst. They reach disk only for a newly
        // created file, since an existing file replaces this tree on load.
        this.m_rootDataBase.getChild("Options").setAttribute("DaemonOnStartup", String.valueOf(ConfigConst.RUN_DAEMON_ON_STARTUP));
        this.m_rootDataBase.getChild("Options").setAttribute("ScriptDirectory", OsDependConst.SCRIPT_DIRECTORY);
        try {
            File pathFile = new File(this.m_pathToSource);
            // createNewFile returns true only when it made a new, empty file. An empty file can't
            // be parsed, so the default tree is saved into it before the load below.
            boolean success = pathFile.createNewFile();
            if (success) {
                this.m_dataBaseDocument = new Document(this.m_rootDataBase);
                saveDataToFile();
            }
            // This always reloads from disk, even right after saving, so the in-memory root is
            // always the parsed document's root.
            loadDataFromFile();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Test, if given file contains valid Yakamoz tree. This method test the
     * root node and its main children.
     * 
     * @param path
     *            Path to file which contain Yakamoz tree.
     * @throws NotValidXMLFileException
     *             If given file doesn't contain valid XML tree.
     * @throws NotValidYakamozFileException
     *             If given file containe valid XML tree, but it isn't valid
     *             Yakamoz file.
     */
    public void isValid(String path) throws NotValidXMLFileException, NotValidYakamozFileException {
        Document dataBaseDocument = null;
        SAXBuilder builder = new SAXBuilder();
        // External general and parameter entities are turned off, so parsing a given file does not
        // fetch content the file refers to outside itself.
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            // Parse failures and I/O failures, including a missing file, are both reported as
            // NotValidXMLFileException. Only the root name and the three child lists are checked,
            // not their contents.
            dataBaseDocument = builder.build(new File(path));
        } catch (JDOMException e) {
            throw new NotValidXMLFileException();
        } catch (IOException e) {
            throw new NotValidXMLFileException();
        }
        Element tempRoot = dataBaseDocument.getRootElement();
        if (tempRoot.getName().compareTo("Yakamoz") != 0) {
            throw new NotValidYakamozFileException();
        }
        if (tempRoot.getChild("EventList") == null) {
            throw new NotValidYakamozFileException();
        }
        if (tempRoot.getChild("ScriptList") == null) {
            throw new NotValidYakamozFileException();
        }
        if (tempRoot.getChild("Options") == null) {
            throw new NotValidYakamozFileException();
        }
    }

    /**
     * Write to system file structure used for storage information.
     * 
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    private void saveDataToFile() throws IOException {
        // The root is reattached before output because loadDataFromFile(String) or the constructor
        // may have replaced m_rootDataBase.
        this.m_dataBaseDocument.setRootElement(this.m_rootDataBase);
        XMLOutputter outputter = new XMLOutputter();
        // The bytes are written in the encoding that the XML declaration names (UTF-8), and the
        // stream is closed even when output fails.
        FileOutputStream stream = new FileOutputStream(this.m_pathToSource);
        try {
            outputter.output(this.m_dataBaseDocument, stream);
        } finally {
            stream.close();
        }
        // Listeners are notified only after the stream is closed, so they see a configuration that
        // is already on disk. If writing fails, the exception skips the notification.
        fireChangeEvent();
    }

    /**
     * Write to given file structure used for storage information (can be used
     * to save program configuration).
     * 
     * @param pathToFile
     *            Path to save program configuration.
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    public void saveDataToFile(String pathToFile) throws IOException {
        this.m_dataBaseDocument.setRootElement(this.m_rootDataBase);
        XMLOutputter outputter = new XMLOutputter();
        // Exporting to another path leaves m_pathToSource as it was and fires no change event.
        FileOutputStream stream = new FileOutputStream(new File(pathToFile));
        try {
            outputter.output(this.m_dataBaseDocument, stream);
        } finally {
            stream.close();
        }
    }

    /**
     * Load data from file.
     * 
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    private void loadDataFromFile() throws IOException {
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // A parse error is thrown as an IOException, like a failed read, so a corrupt file is
            // reported and is not overwritten by a later save.
            this.m_dataBaseDocument = builder.build(this.m_pathToSource);
            this.m_rootDataBase = this.m_dataBaseDocument.getRootElement();
            fireChangeEvent();
        } catch (JDOMException e) {
            throw new IOException(e);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load configuration data from File. This method replace all current
     * configuration information without test this information.
     * 
     * @param pathToFile
     *            Path to loading program configuration.
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    public void loadDataFromFile(String pathToFile) throws IOException {
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The loaded tree is not validated; callers can run isValid first. After a successful
            // parse it overwrites the working configuration file through saveDataToFile.
            this.m_dataBaseDocument = builder.build(new File(pathToFile));
            this.m_rootDataBase = this.m_dataBaseDocument.getRootElement();
            saveDataToFile();
        } catch (JDOMException e) {
            throw new IOException(e);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Append <code>Event</code> element to system file.
     * 
     * @param code
     *            Define code of event
     * @param name
     *            Define <code>name</code> of event
     * @param scriptId
     *            Define id of script
     * @param isEnable
     *            If <code>true</code> than event is enable; if <code>false</code> then event is disable
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    public void addEvent(int code, String name, long scriptId, boolean isEnable) throws IOException {
        // Values are stored as given; XMLOutputter escapes them when the file is written.
        Element newEvent = new Element("Event");
        newEvent.setAttribute("name", name);
        newEvent.setAttribute("code", String.valueOf(code));
        newEvent.setAttribute("isEnable", String.valueOf(isEnable));
        newEvent.setAttribute("scriptid", String.valueOf(scriptId));
        // Codes are not checked for uniqueness. With duplicates, lookup, edit and removal act only
        // on the first match in document order.
        this.m_rootDataBase.getChild("EventList").addContent(newEvent);
        try {
            saveDataToFile();
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Append <code>Event</code> element to system file.
     * 
     * @param eventToAdd
     *            Instance of event to add
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    public void addEvent(Event eventToAdd) throws IOException {
        addEvent(eventToAdd.getCode(), eventToAdd.getName(), eventToAdd.getScriptId(), eventToAdd.isEnable());
    }

    /**
     * Remove <code>Event</code> element from system file. If event with given
     * code doesn't exist, then nothing happen.
     * 
     * @param code
     *            Event code
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    @SuppressWarnings("unchecked")
    public void removeEvent(int code) throws IOException {
        // Every Event element must have a numeric "code" attribute, or parseInt throws
        // NumberFormatException while scanning. The return right after the first match makes
        // removal act on exactly one element.
        List events = this.m_rootDataBase.getChild("EventList").getChildren("Event");
        Iterator i = events.iterator();
        while (i.hasNext()) {
            Element event = (Element) i.next();
            if (code == Integer.parseInt(event.getAttributeValue("code"))) {
                i.remove();
                try {
                    saveDataToFile();
                } catch (IOException e) {
                    throw e;
                }
                return;
            }
        }
    }

    /**
     * Change attribute of <code>Event</code> element stored in system file.
     * 
     * @param code
     *            Define code of event
     * @param newName
     *            Define new <code>name</code> of event
     * @param newScriptId
     *            Define id of script
     * @param isEnable
     *            If <code>true</code> than event is enable; if <code>false</code>
     *            then event is disable
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    @SuppressWarnings("unchecked")
    public void editEvent(int code, String newName, long newScriptId, boolean isEnable) throws IOException {
        List events = this.m_rootDataBase.getChild("EventList").getChildren("Event");
        Iterator i = events.iterator();
        while (i.hasNext()) {
            Element event = (Element) i.next();
            if (code == Integer.parseInt(event.getAttributeValue("code"))) {
                event.setAttribute("name", newName);
                event.setAttribute("scriptid", String.valueOf(newScriptId));
                event.setAttribute("isEnable", String.valueOf(isEnable));
                try {
                    saveDataToFile();
                } catch (IOException e) {
                    throw e;
                }
                return;
            }
        }
    }

    /**
     * Change attribute of <code>Event</code> element stored in system file.
     * 
     * @param eventToEdit
     *            New attribute of <code>Event</code> element.
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    public void editEvent(Event eventToEdit) throws IOException {
        editEvent(eventToEdit.getCode(), eventToEdit.getName(), eventToEdit.getScriptId(), eventToEdit.isEnable());
    }

    /**
     * Return list with all <code>Event</code> elements.
     * 
     * @return All event stored in system file.
     */
    @SuppressWarnings("unchecked")
    public List<Event> getAllEvent() {
        Event temp;
        List childList = this.m_rootDataBase.getChild("EventList").getChildren("Event");
        List<Event> allEvent = new ArrayList<Event>();
        Iterator i = childList.iterator();
        while (i.hasNext()) {
            Element child = (Element) i.next();
            temp = new Event();
            temp.setCode(Integer.parseInt(child.getAttributeValue("code")));
            temp.setName(child.getAttributeValue("name"));
            temp.setScriptId(Long.parseLong(child.getAttributeValue("scriptid")));
            // Any value other than "true", ignoring case, including a missing attribute, reads as
            // disabled.
            if (Boolean.parseBoolean(child.getAttributeValue("isEnable"))) {
                temp.setEnable();
            } else {
                temp.setDisable();
            }
            allEvent.add(temp);
        }
        return allEvent;
    }

    /**
     * Find and return <code>Event</code> element based by code attribute.
     * 
     * @param code
     *            Code of event.
     * @return Event which have attribute <code>code</code>.
     * @throws EventNotFoundException
     *             If system file doesn't contain event with given code.
     */
    @SuppressWarnings("unchecked")
    public Event getEvent(int code) throws EventNotFoundException {
        List events = this.m_rootDataBase.getChild("EventList").getChildren("Event");
        Iterator i = events.iterator();
        while (i.hasNext()) {
            Element event = (Element) i.next();
            if (code == Integer.parseInt(event.getAttributeValue("code"))) {
                Event eventToReturn = new Event();
                eventToReturn.setCode(Integer.parseInt(event.getAttributeValue("code")));
                eventToReturn.setName(event.getAttributeValue("name"));
                eventToReturn.setScriptId(Long.parseLong(event.getAttributeValue("scriptid")));
                if (Boolean.parseBoolean(event.getAttributeValue("isEnable"))) {
                    eventToReturn.setEnable();
                } else {
                    eventToReturn.setDisable();
                }
                return eventToReturn;
            }
        }
        throw new EventNotFoundException();
    }

    /**
     * Append <code>Script</code> element to feed file.
     * 
     * @param name
     *            Name of script.
     * @param description
     *            Script description.
     * @param fileName
     *            Name of <b>file</b> which contain script.
     * @return Script id.
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    public long addScript(String name, String description, String fileName) throws IOException {
        // The id is the current time in milliseconds. Two scripts added within the same
        // millisecond get the same id.
        long id = scriptIDGenerator();
        Element newScript = new Element("Script");
        newScript.setAttribute("path", fileName);
        newScript.setAttribute("name", name);
        newScript.setAttribute("id", String.valueOf(id));
        newScript.setAttribute("description", description);
        this.m_rootDataBase.getChild("ScriptList").addContent(newScript);
        try {
            saveDataToFile();
        } catch (IOException e) {
            throw e;
        }
        return id;
    }

    /**
     * Append <code>Script</code> element to feed file.
     * 
     * @param scriptToAdd
     *            Script instance to add.
     * @return Script id.
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    public long addScript(Script scriptToAdd) throws IOException {
        return addScript(scriptToAdd.getName(), scriptToAdd.getDescription(), scriptToAdd.getFileName());
    }

    /**
     * Remove <code>Script</code> element from system file.
     * 
     * @param id
     *            Script id. If script with given id doesn't exist,
     *            then nothing happen.
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    @SuppressWarnings("unchecked")
    public void removeScript(long id) throws IOException {
        // Unlike removeEvent, this does not stop at the first match. Every script with the id is
        // removed, and the file is saved once for each.
        List scripts = this.m_rootDataBase.getChild("ScriptList").getChildren("Script");
        Iterator i = scripts.iterator();
        while (i.hasNext()) {
            Element script = (Element) i.next();
            if (id == Long.parseLong(script.getAttributeValue("id"))) {
                i.remove();
                saveDataToFile();
            }
        }
    }

    /**
     * Edit script attributes in XML fixture.
     * 
     * @param id
     *            Script id.
     * @param newName
     *            Define new <code>name</code> of script
     * @param newDescription
     *            Define new <code>description</code> of script
     * @param newFileName
     *            Define new <code>filename</code> for file containing script
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    @SuppressWarnings("unchecked")
    public void editScript(long id, String newName, String newDescription, String newFileName) throws IOException {
        List scripts = this.m_rootDataBase.getChild("ScriptList").getChildren("Script");
        Iterator i = scripts.iterator();
        while (i.hasNext()) {
            Element script = (Element) i.next();
            // All scripts sharing the id are edited, and each match triggers its own save.
            if (id == Long.parseLong(script.getAttributeValue("id"))) {
                script.setAttribute("name", newName);
                script.setAttribute("description", newDescription);
                script.setAttribute("path", newFileName);
                saveDataToFile();
            }
        }
    }

    /**
     * Find and return <code>Script</code> based by id attribute.
     * 
     * @param id
     *            Id of script in system file.
     * @return Script which have given id.
     * @throws ScriptNotFoundException
     *             If system file doesn't contain script with given code.
     */
    @SuppressWarnings("unchecked")
    public Script getScript(long id) throws ScriptNotFoundException {
        List scripts = this.m_rootDataBase.getChild("ScriptList").getChildren("Script");
        Iterator i = scripts.iterator();
        while (i.hasNext()) {
            Element script = (Element) i.next();
            if (id == Long.parseLong(script.getAttributeValue("id"))) {
                Script scriptToReturn = new Script();
                scriptToReturn.setId(Long.parseLong(script.getAttributeValue("id")));
                scriptToReturn.setName(script.getAttributeValue("name"));
                scriptToReturn.setFileName(script.getAttributeValue("path"));
                scriptToReturn.setDescription(script.getAttributeValue("description"));
                return scriptToReturn;
            }
        }
        throw new ScriptNotFoundException();
    }

    /**
     * Return list with all <code>Script</code> elements.
     * 
     * @return All script stored in system file.
     */
    @SuppressWarnings("unchecked")
    public List<Script> getAllScript() {
        Script temp;
        // Each Script element needs a numeric "id", or parseLong throws while building the list.
        List<Element> childList = this.m_rootDataBase.getChild("ScriptList").getChildren("Script");
        List<Script> allScript = new ArrayList<Script>();
        Iterator<Element> i = childList.iterator();
        while (i.hasNext()) {
            Element child = i.next();
            temp = new Script();
            temp.setId(Long.parseLong(child.getAttributeValue("id")));
            temp.setName(child.getAttributeValue("name"));
            temp.setFileName(child.getAttributeValue("path"));
            temp.setDescription(child.getAttributeValue("description"));
            allScript.add(temp);
        }
        return allScript;
    }

    /**
     * Return directory where stored scripts.
     * 
     * @return Current directory containing scripts.
     */
    public String getScriptDirectory() {
        return this.m_rootDataBase.getChild("Options").getAttributeValue("ScriptDirectory");
    }

    /**
     * Set automatic execute daemon on startup.
     * 
     * @param runOnStartup
     *            If this parameter is <code>true</code>, then daemon is set
     *            to run on startup.
     * @throws IOException
     *             Occurred when operating on configuration file.
     */
    public void runDaemonOnStartup(boolean runOnStartup) throws IOException {
        this.m_rootDataBase.getChild("Options").setAttribute("DaemonOnStartup", String.valueOf(runOnStartup));
        saveDataToFile();
    }

    /**
     * Check if daemon will run automatic
     * 
     * @return <code>true</code> if daemon will run automatically otherwise
     *         <code>false</code>
     */
    public boolean isDaemonRunOnStartup() {
        return Boolean.parseBoolean(this.m_rootDataBase.getChild("Options").getAttributeValue("DaemonOnStartup"));
    }

    /**
     * Generate script id based by current system time.
     * 
     * @return Generated script id
     */
    protected long scriptIDGenerator() {
        // The value is epoch milliseconds, so ids rise over time as long as the system clock does
        // not move backwards.
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    /**
     * Append ChangeListener to list.
     * 
     * @param l
     *            Append <code>ChagneListener</code> to listeners list. Class
     *            which implements ChangeListener interface will observer all
     *            changes in this component.
     */
    public void addChangeListener(ChangeListener l) {
        this.m_listenerList.add(l);
    }

    /**
     * Remove ChangeListener from list.
     * 
     * @param l
     *            Delete <code>ChagneListener</code> from listeners list. Class
     *            which implements ChangeListener interface will stop observer
     *            all changes in this component.
     */
    public void removeChangeListener(ChangeListener l) {
        this.m_listenerList.remove(l);
    }

    /**
     * Provide notify all ChangeListener about Component changes.
     */
    protected void fireChangeEvent() {
        // A listener that throws is removed, and the index steps back so the element that shifted
        // into slot i is still notified. Each listener gets its own ChangeEvent.
        for (int i = 0; i < m_listenerList.size(); i++) {
            ChangeListener l = m_listenerList.get(i);
            try {
                l.stateChanged(new ChangeEvent(this));
            } catch (RuntimeException e) {
                // Remove any failed listener if exception is throw
                m_listenerList.remove(i);
                i--;
            }
        }
    }

}
