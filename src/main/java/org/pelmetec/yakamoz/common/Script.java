package org.pelmetec.yakamoz.common;

/**
 * Script: an executable file run by the events bound to its id.
 */
public class Script {

    /**
     * Id of the script.
     */
    private long m_id = ConfigConst.UNDEFINE_SCRIPT_ID;

    /**
     * Name of the script.
     */
    private String m_name;

    /**
     * Description of the script.
     */
    private String m_description;

    /**
     * Name of the file which contains the script.
     */
    private String m_fileName;

    /**
     * @return Id of the script.
     */
    public long getId() {
        // Until setId is called this holds ConfigConst.UNDEFINE_SCRIPT_ID. Events refer to a
        // script by this id, and the Configurator removes scripts by it.
        return m_id;
    }

    /**
     * @param id
     *            Id of the script.
     */
    public void setId(long id) {
        m_id = id;
    }

    /**
     * @return Name of the script.
     */
    public String getName() {
        return m_name;
    }

    /**
     * @param name
     *            Name of the script.
     */
    public void setName(String name) {
        m_name = name;
    }

    /**
     * @return Description of the script.
     */
    public String getDescription() {
        return m_description;
    }

    /**
     * @param description
     *            Description of the script.
     */
    public void setDescription(String description) {
        m_description = description;
    }

    /**
     * @return Name of the file which contains the script.
     */
    public String getFileName() {
        return m_fileName;
    }

    /**
     * @param fileName
     *            Name of the file which contains the script.
     */
    public void setFileName(String fileName) {
        m_fileName = fileName;
    }

    /**
     * @return Name of the script, shown by lists.
     */
    @Override
    public String toString() {
        // The script JList shows each item by this text, so two scripts with one name look alike
        // in the list.
        return m_name;
    }
}
