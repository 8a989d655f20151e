package org.pelmetec.yakamoz.common;

/**
 * Event: an RC5 code bound to a script, which the daemon runs while the event
 * is enabled.
 */
public class Event {

    /**
     * RC5 code of the event.
     */
    private int m_code = (int) ConfigConst.UNDEFINE_EVENT_CODE;

    /**
     * Name of the event.
     */
    private String m_name;

    /**
     * Id of the script run by the event.
     */
    private long m_scriptId = ConfigConst.UNDEFINE_SCRIPT_ID;

    /**
     * <code>true</code> if the event is enabled.
     */
    private boolean m_isEnable;

    /**
     * @return RC5 code of the event.
     */
    public int getCode() {
        // Until setCode is called this holds ConfigConst.UNDEFINE_EVENT_CODE, narrowed to int.
        return m_code;
    }

    /**
     * @param code
     *            RC5 code of the event.
     */
    public void setCode(int code) {
        m_code = code;
    }

    /**
     * @return Name of the event.
     */
    public String getName() {
        return m_name;
    }

    /**
     * @param name
     *            Name of the event.
     */
    public void setName(String name) {
        m_name = name;
    }

    /**
     * @return Id of the script run by the event.
     */
    public long getScriptId() {
        // Until setScriptId is called this holds ConfigConst.UNDEFINE_SCRIPT_ID, so the event runs
        // no known script.
        return m_scriptId;
    }

    /**
     * @param scriptId
     *            Id of the script run by the event.
     */
    public void setScriptId(long scriptId) {
        m_scriptId = scriptId;
    }

    /**
     * @return <code>true</code> if the event is enabled, otherwise
     *         <code>false</code>
     */
    public boolean isEnable() {
        // The flag starts false, so a new event stays disabled until setEnable is called.
        return m_isEnable;
    }

    /**
     * Enable the event.
     */
    public void setEnable() {
        m_isEnable = true;
    }

    /**
     * Disable the event.
     */
    public void setDisable() {
        m_isEnable = false;
    }

    /**
     * @return Name of the event, shown by lists.
     */
    @Override
    public String toString() {
        // Null until setName is called.
        return m_name;
    }
}
