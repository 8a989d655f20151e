package org.pelmetec.yakamoz.daemon;

/**
 * Poll intervals in milliseconds for the daemon loop.
 */
public class DaemonConst {

	/** Amount of miliseconds the thread will sleep when device is connected. */
	public static final int SLEEP_TIME_SHORT = 500;
	/** Amount of miliseconds the thread will sleep when device is not connected. */
	public static final int SLEEP_TIME_LONG = 2000;
}
