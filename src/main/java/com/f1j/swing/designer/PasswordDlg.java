package com.f1j.swing.designer;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks for the passwords a book is saved with: to open it, to save over it, and whether it is
 * encrypted. The fields keep the values given before showing when the dialog is canceled; an
 * empty password is null.
 */
public class PasswordDlg {
    public String openPassword;
    public String savePassword;
    public short encryption;
    private final Designer designer;

    public PasswordDlg(Designer designer) {
        this.designer = designer;
    }

    public void setVisible(boolean visible) {
        // Hiding does nothing, since the dialog below is modal and closes itself.
        if (!visible) {
            return;
        }
        JPasswordField open = new JPasswordField(this.openPassword == null ? "" : this.openPassword, 16);
        JPasswordField save = new JPasswordField(this.savePassword == null ? "" : this.savePassword, 16);
        JCheckBox encrypt = new JCheckBox("", this.encryption != 0);
        JPanel panel = new JPanel(new GridLayout(3, 2, 4, 4));
        panel.add(new JLabel(this.designer.getString(1073741956)));
        panel.add(open);
        panel.add(new JLabel(this.designer.getString(1073741957)));
        panel.add(save);
        panel.add(new JLabel(this.designer.getString(1073741958)));
        panel.add(encrypt);
        // Blocks until closed. Canceling leaves all three fields as they were.
        int result = JOptionPane.showConfirmDialog(this.designer.owner, panel, this.designer.getAppTitle(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        if (result == JOptionPane.OK_OPTION) {
            this.openPassword = toPassword(open.getPassword());
            this.savePassword = toPassword(save.getPassword());
            // Stored as 1 or 0, whatever value it had before.
            this.encryption = (short)(encrypt.isSelected() ? 1 : 0);
        }
    }

    private static String toPassword(char[] chars) {
        // An empty field gives null, never an empty string.
        return chars.length == 0 ? null : new String(chars);
    }
}
