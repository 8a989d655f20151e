package org.pelmetec.yakamoz.daemon;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import org.pelmetec.yakamoz.Yakamoz;
import org.pelmetec.yakamoz.common.ConfigContainer;
import org.pelmetec.yakamoz.common.Event;
import org.pelmetec.yakamoz.common.EventNotFoundException;
import org.pelmetec.yakamoz.common.ScriptNotFoundException;

/**
 * Class providing an api for checking and executing the scripts.
 */

public class Daemon implements Runnable {

	private Yakamoz m_yakamoz;
	/** Associate with a tray icon. */
	private TrayIcon m_trayIcon;
	/** True if dameon was terminated. */
	private volatile boolean m_terminated;
	private AddEvent m_addEventDlg;
	/** Actual container storing informations about the  events and scripts. */
	private ConfigContainer m_configContainer;
	private IR m_ir;

	public Daemon(Yakamoz yakamoz, ConfigContainer configContainer) {

		// Only the assignment is locked; each later use of the container locks it again.
		synchronized(configContainer) {
			m_configContainer = configContainer;
		}

		m_yakamoz = yakamoz;
		m_terminated = false;
		// Loads the native library on first use; a missing library fails here, before the loop
		// starts.
		m_ir = new IgorUsb();
		// A single dialog is reused for every unknown code instead of a new one each time.
		m_addEventDlg = new AddEvent(m_configContainer);
	}

	/**
	 * The main loop of the daemon. Waits for an IR code, checks if it is
	 * associated with an event in the configuration file
	 * and finally executes proper script.
	 */
	@Override
		public void run() {

			String scriptFileName;
			int code = 0;
			long scriptId = 0;
			// Starts as true so the first successful read reports that the device is connected.
			boolean isDisconnected = true;
			Event event;

			scriptFileName = "";

			addTrayIcon();

			while(m_terminated == false) {
				try {

					code = m_ir.getRc5Code();

					synchronized(m_configContainer) {
						event = m_configContainer.getEvent(code);
					}

					// Disabled events are matched but do nothing.
					if(event.isEnable() == true) {
						scriptId = event.getScriptId();
						scriptFileName = getScriptFileName(scriptId);
						executeScript(scriptFileName);
					}

				} catch (CodeException e) {
					// CodeException means the device answered with no code, which proves it is
					// connected.
					if(isDisconnected == true) {
						showMsgTrayIcon("Device is connected.", "");
						isDisconnected = false;
					}
					System.err.println("Warning: No new code available.");

				} catch (DisconnectedException e) {

					if(isDisconnected == false) {
						showMsgTrayIcon("Device is disconnected.", "");
						isDisconnected = true;
					}
					System.err.println("Device is disconnected.");

				} catch (EventNotFoundException e) {
					System.err.println("Waning: Can't find RC5 code in configuration file: " + code);
					// Blocks the loop, because the modal dialog stays open until the user closes
					// it.
					addEvent(code);
				}
				catch (ScriptNotFoundException e) {
					System.err.println("Error: Can't find script in configuration file.");
				}
				catch (ExecutionException e) {
					System.err.println("Error. Can't execute script: " + scriptFileName);
				}

				// Polls every 2000 ms while disconnected and every 500 ms while connected.
				try {
					if(isDisconnected == true) {
						Thread.sleep(DaemonConst.SLEEP_TIME_LONG);
					}
					else {
						Thread.sleep(DaemonConst.SLEEP_TIME_SHORT);
					}
				} catch (InterruptedException e) {
				}
			}

			// Disposed only after the loop exits, because addEvent may reuse it up to then.
			m_addEventDlg.dispose();

			removeTrayIcon();
		}

	/**
	 * Executes script.
	 */
	private void executeScript(String scriptFileName) throws ExecutionException {

		// Runs the file directly with no arguments; the output is discarded, so no pipe can fill
		// up, and the process is never waited for.
		ProcessBuilder pb = new ProcessBuilder(scriptFileName);
		pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
		try {
			pb.start();
		} catch (IOException e) {
			throw new ExecutionException();
		}

	}

	private void addEvent(int code) {

		m_addEventDlg.setRc5Code(code);
		m_addEventDlg.setVisible(true);

	}

	/**
	 * Returns the file name of the script with the given id.
	 */
	private String getScriptFileName(long id) throws ScriptNotFoundException {

		String fileName;

		synchronized(m_configContainer) {
			fileName = m_configContainer.getScript(id).getFileName();
		}

		return fileName;
	}

	/**
	 * Terminates the daemon.
	 */
	public void terminate() {
		m_terminated = true;
	}

	/**
	 * Adds a tray icon.
	 */
	private void addTrayIcon() {

		if(SystemTray.isSupported() == true) {

			final SystemTray tray = SystemTray.getSystemTray();

			// Relative to the working directory; a missing file gives an empty icon, not an error.
			Image icon = Toolkit.getDefaultToolkit().getImage("tray.png");

			ActionListener quitListener = new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					m_yakamoz.closeDaemon();
				}
			};

			ActionListener preferencesListener = new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					m_yakamoz.runConfigurator();
				}
			};

			PopupMenu popup = new PopupMenu();
			MenuItem preferencesItem = new MenuItem("Preferences");
			MenuItem quitItem = new MenuItem("Quit");

			preferencesItem.addActionListener(preferencesListener);
			quitItem.addActionListener(quitListener);
			popup.add(preferencesItem);
			popup.add(quitItem);

			m_trayIcon = new TrayIcon(icon, "Yakamoz", popup);
			m_trayIcon.setImageAutoSize(true);

			// A failure to add the icon is ignored. m_trayIcon stays non-null, so later tray calls
			// still go through.
			try {
				tray.add(m_trayIcon);
			} catch (AWTException e) {
			}
		}
	}

	/**
	 * Removes the tray icon.
	 */
	private void removeTrayIcon() {

		// The icon is null when the tray was unsupported and addTrayIcon created nothing.
		if(m_trayIcon != null) {
			if(SystemTray.isSupported() == true) {
				final SystemTray tray = SystemTray.getSystemTray();
				tray.remove(m_trayIcon);
			}
		}
	}

	/**
	 * Displays a message with the icon tray.
	 */
	private void showMsgTrayIcon(String title, String msg) {
		// No tray icon exists when the system tray is not supported
		if(m_trayIcon != null) {
			m_trayIcon.displayMessage(title, msg, TrayIcon.MessageType.INFO);
		}
	}
}
