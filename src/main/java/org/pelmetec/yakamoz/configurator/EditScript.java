/*
 * A modal dialog for editing an existing Script. setScriptToEdit copies the script's name,
 * description and file path into the text fields. The user can change them by typing or pick a
 * path with a file chooser. On OK the three texts go to ConfigContainer.editScript, keyed by the
 * script's id, while the container's monitor is held. If saving fails, the whole process exits.
 * The help link opens a local help file with the desktop's default application.
 */
package org.pelmetec.yakamoz.configurator;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.pelmetec.yakamoz.common.ConfigContainer;
import org.pelmetec.yakamoz.common.OsDependConst;
import org.pelmetec.yakamoz.common.Script;

/**
 * Dialog for editing a script.
 */
public class EditScript extends JDialog {

	/**
	 * Its id is what OK passes to editScript. It is null until setScriptToEdit receives a script,
	 * and OK stays disabled while it is null.
	 */
	protected Script m_scriptToEdit;
	/**
	 * Actual container storing informations about the  events and scripts.
	 */
	protected ConfigContainer m_configContainer;

	protected JButton m_browseBtn;
	protected JButton m_okBtn;
	protected JButton m_cancelBtn;
	protected JTextArea m_descTxtArea;
	protected JTextField m_nameTxtField;
	protected JTextField m_pathTxtField;
	protected JLabel m_helpLbl;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JScrollPane jScrollPane1;

	/** Creates new form EditScript */
	public EditScript(ConfigContainer configContainer) {

		m_scriptToEdit = null;

		// Locks the same monitor that okBtnActionPerformed holds when calling editScript, so other
		// users of the container see a consistent reference.
		synchronized(configContainer) {
			m_configContainer = configContainer;
		}

		// Must finish before setScriptToEdit is called, because that method writes into the
		// widgets created here.
		initComponents();
	}

	/**
	 * Resets all fields and disables OK first, then refills them only for a non-null script, so a
	 * reused dialog never shows stale text. Passing null leaves the form empty with OK disabled,
	 * so okBtnActionPerformed cannot run without a script whose id it can read.
	 */
	public void setScriptToEdit(Script scriptToEdit) {
		m_scriptToEdit = scriptToEdit;

		m_nameTxtField.setText("");
		m_descTxtArea.setText("");
		m_pathTxtField.setText("");
		m_okBtn.setEnabled(false);

		if(m_scriptToEdit != null) {
			m_nameTxtField.setText(m_scriptToEdit.getName());
			m_descTxtArea.setText(m_scriptToEdit.getDescription());
			m_pathTxtField.setText(m_scriptToEdit.getFileName());
			m_okBtn.setEnabled(true);
		}

	}

	/**
	 * Initialize layout.
	 */
	protected void initComponents() {
		m_nameTxtField = new JTextField();
		m_descTxtArea = new JTextArea();
		m_helpLbl = new JLabel();
		m_cancelBtn = new JButton();
		m_pathTxtField = new JTextField();
		m_browseBtn = new JButton();
		m_okBtn = new JButton();
		jLabel2 = new JLabel();
		jLabel1 = new JLabel();
		jLabel3 = new JLabel();
		jScrollPane1 = new JScrollPane();

		setTitle("Edit script");
		setResizable(false);
		// Modal, so setVisible(true) blocks the caller until the dialog is disposed.
		setModal(true);
		// Runs windowShown, an empty hook that subclasses can override, each time the dialog is
		// shown.
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt) {
				windowShown(evt);
			}
		});

		jLabel2.setText("Name:");

		jLabel1.setText("Description:");

		jLabel3.setText("Script path:");

		m_browseBtn.setText("Browse...");
		m_browseBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				browseBtnActionPerformed(evt);
			}
		});

		m_descTxtArea.setColumns(20);
		m_descTxtArea.setRows(5);
		jScrollPane1.setViewportView(m_descTxtArea);

		// The empty href only gives link styling. The click itself is handled by the mouse
		// listener, not by the HTML.
		m_helpLbl.setText("<html><a href=\"\">How to write your own script?</a>");
		m_helpLbl.setCursor(new Cursor(Cursor.HAND_CURSOR));
		m_helpLbl.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				helpLblMouseClicked(evt);
			}
		});

		m_okBtn.setText("OK");
		// Starts disabled. Only setScriptToEdit with a non-null script enables it.
		m_okBtn.setEnabled(false);
		m_okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okBtnActionPerformed(evt);
			}
		});

		m_cancelBtn.setText("Cancel");
		m_cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelBtnActionPerformed(evt);
			}
		});

		// Labels form one column and the inputs a stretchable second column, with preferred widths
		// of 265 for the name and description and 180 for the path, which shares its row with
		// Browse. The help link sits at the left of the bottom row and OK and Cancel at the right.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jLabel1)
							.addComponent(jLabel2)
							.addComponent(jLabel3))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(m_nameTxtField, GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)
							.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
								.addComponent(m_pathTxtField, GroupLayout.DEFAULT_SIZE, 180, Short.MAX_VALUE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(m_browseBtn))
							.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)))
					.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(m_helpLbl)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 49, Short.MAX_VALUE)
						.addComponent(m_okBtn)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(m_cancelBtn)))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel2)
					.addComponent(m_nameTxtField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jLabel1)
					.addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(m_browseBtn)
					.addComponent(jLabel3)
					.addComponent(m_pathTxtField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 15, Short.MAX_VALUE)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(m_okBtn)
					.addComponent(m_helpLbl)
					.addComponent(m_cancelBtn))
				.addContainerGap())
		);

		// pack must size the dialog before setLocationRelativeTo(null) centres it on screen.
		// Reversing the order would centre the unsized window.
		pack();
		setLocationRelativeTo(null);
	}

	protected void windowShown(ComponentEvent evt) {
		
	}

	protected void helpLblMouseClicked(MouseEvent evt) {
		// Relative path with the platform's separator, resolved against the working directory.
		String helpDir = "help" + File.separator;
		String helpFileName = OsDependConst.HELP_WRITTING_SCRIPT_FILE;

		if(Desktop.isDesktopSupported()) {
			try {
				Desktop.getDesktop().open(new File(helpDir + helpFileName));
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Opens a file choser.
	 */
	protected void browseBtnActionPerformed(ActionEvent evt) {
		JFileChooser fileChooser = new JFileChooser();
		// Blocks until the chooser closes. Cancel or an error leaves the path field unchanged.
		int result = fileChooser.showOpenDialog(this);

		if(result == JFileChooser.APPROVE_OPTION) {
			// Stores the absolute path, so the saved script does not depend on the working
			// directory.
			m_pathTxtField.setText(fileChooser.getSelectedFile().getAbsolutePath());
		}
	}

	/**
	 * Destroy dialog.
	 */
	protected void cancelBtnActionPerformed(ActionEvent evt) {
		// Closes without writing anything. The typed text is replaced by the next setScriptToEdit
		// call.
		dispose();
	}

	/**
	 * Passes the field texts unvalidated, exactly as typed.
	 */
	protected void okBtnActionPerformed(ActionEvent evt) {
		try {
			synchronized(m_configContainer) {
				m_configContainer.editScript(m_scriptToEdit.getId(), m_nameTxtField.getText(), m_descTxtArea.getText(), m_pathTxtField.getText());
			}
			// Disposes only after editScript returns normally.
			dispose();
		} catch (IOException e) {
			// On IOException the error message is shown, then the JVM exits with status 1, which
			// also ends every other thread.
			ConfigContainer.errorMsg();
			System.exit(1);
		}
	}
}
