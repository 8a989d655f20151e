/*
 * Dialog that reuses the script editing form to create a new script: each time the window is
 * shown, its name, description and path fields are cleared. OK passes the three texts to the
 * config container while holding its lock, then closes the dialog.
 */
package org.pelmetec.yakamoz.configurator;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.io.IOException;

import org.pelmetec.yakamoz.common.ConfigContainer;
import org.pelmetec.yakamoz.common.Script;

public class AddScript extends EditScript {

    public AddScript(ConfigContainer configContainer) {
        super(configContainer);
        this.setTitle("Add script");
        // OK is enabled from the start, since no existing script has to be loaded first.
        m_okBtn.setEnabled(true);
    }

    @Override
    protected void okBtnActionPerformed(ActionEvent evt) {
        try {
            synchronized (m_configContainer) {
                // The texts are passed as typed, so an empty name, description or path is sent on
                // unchanged.
                m_configContainer.addScript(m_nameTxtField.getText(), m_descTxtArea.getText(), m_pathTxtField.getText());
            }
        } catch (IOException io) {
            // An IOException while saving shows the error message and ends the whole process with
            // status 1, so the dialog is never disposed.
            ConfigContainer.errorMsg();
            System.exit(1);
        }
        dispose();
    }

    @Override
    protected void windowShown(ComponentEvent e) {
        m_nameTxtField.setText("");
        m_descTxtArea.setText("");
        m_pathTxtField.setText("");
    }

    @Override
    public void setScriptToEdit(Script scriptToEdit) {
    }
}
