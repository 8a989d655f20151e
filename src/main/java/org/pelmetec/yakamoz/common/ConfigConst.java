package org.pelmetec.yakamoz.common;

/**
 * Contain constant using in whole application. This constant has major meaning
 * in runing program. Other parameters are stored inside configuration file.
 */
public class ConfigConst {
	/**
	 * Define identification number for undefined script.
	 */
	public static final long UNDEFINE_SCRIPT_ID = -1;

	/**
	 * Define identification number for undefined event.
	 */
	public static final long UNDEFINE_EVENT_CODE = -1;

	/**
	 * Website with application address.
	 */
	public static final String PROEJCT_WEBSITE = "http://project-site.example/";

	/**
	 * If <code>true</code> daemon will run automatically, otherwise
	 * <code>false</code>
	 */
	public static final boolean RUN_DAEMON_ON_STARTUP = true;

}
