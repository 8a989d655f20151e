package org.pelmetec.yakamoz;

/**
 * <p>
 * Listener which can reaction to execution or termination Daemon (which listen
 * to event).
 */
public interface DaemonExecuteListener {

    /**
     * Action when Daemon is executed.
     */
    public void daemonExecuted();

    /**
     * Action when Daemon is terminated.
     */
    public void daemonTerminated();

}
