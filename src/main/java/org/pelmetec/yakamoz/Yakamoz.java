package org.pelmetec.yakamoz;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.pelmetec.yakamoz.common.ConfigContainer;
import org.pelmetec.yakamoz.configurator.Configurator;
import org.pelmetec.yakamoz.daemon.Daemon;

/**
 * Central point of connection between many components (like system tray icon,
 * configurator, daemon and another)
 */
public class Yakamoz implements Runnable {

    /**
     * Main method
     * 
     * @param args
     *            Program parameters
     */
    public static void main(String[] args) {
        new Yakamoz().run();
    }

    /**
     * List which contain all listeners who observes Daemon's statement.
     */
    protected List<DaemonExecuteListener> m_listenerList;

    /**
     * Keep reference of daemon process.
     */
    private Daemon m_daemon;

    /**
     * Keep Daemon's statement
     */
    private boolean m_isDaemonAlive;

    /**
     * Keep configuration container.
     */
    private ConfigContainer m_configContainer;

    /**
     * Configurator GUI.
     */
    private Configurator m_configurator;

    /**
     * Executor which contain thread pool, for daemon task.
     */
    private ExecutorService m_daemonExecutor;

    /**
     * Constructor. Instantiate configuration container and list of daemon
     * listener.
     */
    public Yakamoz() {
        // If the configuration file can't be created or read, the program can't work, so it shows
        // the error dialog and exits with status 1 instead of running without a container.
        try {
            m_configContainer = new ConfigContainer();
            m_listenerList = new ArrayList<DaemonExecuteListener>();
        } catch (IOException e1) {
            ConfigContainer.errorMsg();
            System.exit(1);
        }
        m_isDaemonAlive = false;
    }

    /**
     * Method required by Runnable interface.
     */
    public void run() {
        // Force run Daemon
        runDaemon();
    }

    /**
     * Method which run Configurator GUI. If configurator is run first time,
     * create instance before showing GUI.
     */
    public void runConfigurator() {
        // The configurator is created lazily on first use and kept afterwards, so later calls only
        // show the same window again.
        if (m_configurator == null) {
            m_configurator = new Configurator(this, m_configContainer);
        }
        m_configurator.setVisible(true);
    }

    /**
     * Close Configurator GUI.
     */
    public void closeConfigurator() {
        m_configurator.terminate();
    }

    /**
     * Terminate daemon process.
     */
    public void closeDaemon() {
        // The flag guards the call, so calling this while no daemon runs does nothing and fires no
        // termination event.
        if (isDaemonAlive()) {
            m_daemon.terminate();
            m_isDaemonAlive = false;
            fireDaemonTermEvent();
        }
    }

    /**
     * Run daemon process.
     */
    public void runDaemon() {
        // The flag prevents a second daemon and a second executor from being started while one is
        // marked alive.
        if (!isDaemonAlive()) {
            m_daemon = new Daemon(this, m_configContainer);
            // A fresh single-thread executor is made per start. shutdown() right after execute()
            // lets the submitted daemon task finish but refuses further tasks, so the pool thread
            // ends when the daemon returns.
            m_daemonExecutor = Executors.newSingleThreadExecutor();
            m_daemonExecutor.execute(m_daemon);
            m_daemonExecutor.shutdown();
            // The flag is set before listeners are notified, so a listener calling isDaemonAlive()
            // from daemonExecuted() already sees true.
            m_isDaemonAlive = true;
            fireDaemonExecEvent();
        }
    }

    /**
     * Test wherther Daemon is alive or not.
     * 
     * @return <code>true</code> when daemon is alive, otherwise
     *         <code>false</code>
     */
    public boolean isDaemonAlive() {
        return m_isDaemonAlive;
    }

    /**
     * Append DaemonExecuteListener to list who observe daemon's statement.
     * 
     * @param l
     *            DaemonExecuteListener
     */
    public void addDaemonExecuteListener(DaemonExecuteListener l) {
        m_listenerList.add(l);
    }

    /**
     * Remove DaemonExecuteListener from list who observe daemon's statement.
     * 
     * @param l
     *            DaemonExecuteListener
     */
    public void removeDaemonExecuteListener(DaemonExecuteListener l) {
        m_listenerList.remove(l);
    }

    /**
     * Provide notify all DaemonExecuteListener about daemon's execution.
     */
    private void fireDaemonExecEvent() {
        // A listener that throws a RuntimeException is dropped, and the index steps back so the
        // next listener, which has shifted into slot i, is not skipped. For example, with three
        // listeners where index 1 fails, i becomes 0 and then 1 again, reaching the former index
        // 2.
        for (int i = 0; i < m_listenerList.size(); i++) {
            DaemonExecuteListener l = m_listenerList.get(i);
            try {
                l.daemonExecuted();
            } catch (RuntimeException e) {
                // Remove any failed listener if exception is throw
                m_listenerList.remove(i);
                i--;
            }
        }
    }

    /**
     * Provide notify all DaemonExecuteListener about daemon's termination.
     */
    private void fireDaemonTermEvent() {
        // The same removal rule applies here. One failing listener neither stops the others from
        // being notified nor breaks the loop.
        for (int i = 0; i < m_listenerList.size(); i++) {
            DaemonExecuteListener l = m_listenerList.get(i);
            try {
                l.daemonTerminated();
            } catch (RuntimeException e) {
                // Remove any failed listener if exception is throw
                m_listenerList.remove(i);
                i--;
            }
        }
    }

}
