/*
 * Builds a dialog with old, new and confirm password fields, and on OK changes the password kept
 * as the session profile's description. changePassword checks the entries, updates the profile,
 * sends it with ProfileSaveTask together with the old value, then stores the new value in the
 * local config. A failure while sending or saving puts the old description back. The buttons stay
 * disabled while this runs. Only a full success shows the confirmation and hands on to
 * BaseDialog's onOk.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class ChangePasswordDialog extends BaseDialog {
    protected ContactEditor owner;

    JPanel outerPanel = new JPanel();
    BorderLayout outerLayout = new BorderLayout();
    JPanel labelPanel = new JPanel();
    JPanel fieldPanel = new JPanel();
    GridLayout labelLayout = new GridLayout();
    GridLayout fieldLayout = new GridLayout();
    JLabel oldPwdLabel = new JLabel();
    JLabel confirmPwdLabel = new JLabel();
    JLabel newPwdLabel = new JLabel();
    JPasswordField oldPwdField = new JPasswordField();
    JPasswordField confirmPwdField = new JPasswordField();
    JPasswordField newPwdField = new JPasswordField();

    public ChangePasswordDialog() {
        initView();
    }

    public ChangePasswordDialog(Frame frame, ContactEditor owner) {
        super(frame);
        initView();
        // The owner is assigned only after initView, so nothing during layout can read it.
        this.owner = owner;
    }

    private final void initView() {
        try {
            buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void buildLayout() {
        outerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        outerPanel.setLayout(outerLayout);

        outerLayout.setHgap(5);
        setTitle(UIRes.INSTANCE.getString("T_PWD_CHANGE"));

        getContentPane().add(outerPanel, "North");

        // The label grid and the field grid are separate single-column grids. Their rows line up
        // only because labels and fields are added in the same old, new, confirm order.
        labelLayout.setColumns(1);
        labelLayout.setRows(0);
        labelLayout.setVgap(2);

        labelPanel.setLayout(labelLayout);

        fieldLayout.setColumns(1);
        fieldLayout.setRows(0);
        fieldLayout.setVgap(2);

        fieldPanel.setLayout(fieldLayout);

        oldPwdLabel.setText(UIRes.INSTANCE.getString("F_PWD_OLD"));
        confirmPwdLabel.setText(UIRes.INSTANCE.getString("F_PWD_CONFIRM"));
        newPwdLabel.setText(UIRes.INSTANCE.getString("F_PWD_NEW"));
        outerPanel.add(labelPanel, "West");

        labelPanel.add(oldPwdLabel);
        labelPanel.add(newPwdLabel);
        labelPanel.add(confirmPwdLabel);

        outerPanel.add(fieldPanel, "Center");

        fieldPanel.add(oldPwdField);
        fieldPanel.add(newPwdField);
        fieldPanel.add(confirmPwdField);
    }

    protected final void changePassword() {
        // Every early return below passes through the finally that re-enables the buttons. The
        // dialog stays open without a confirmation.
        setButtonsEnabled(false);

        try {
            Profile profile = BrandResources.getSession().getProfile();

            String oldDesc = profile.getDescription();

            // Entries are trimmed before comparing, so " abc " matches a stored "abc".
            if (!oldDesc.equals(new String(oldPwdField.getPassword()).trim())) {
                BackupManager.showErrorMessage(UIRes.INSTANCE.getString("M_ERR_OPWD"));
                return;
            }

            String newDesc = new String(newPwdField.getPassword()).trim();

            if (!newDesc.equals(new String(confirmPwdField.getPassword()).trim())) {
                BackupManager.showErrorMessage(UIRes.INSTANCE.getString("M_ERR_NPWD"));
                return;
            }

            if (!isValidPassword(newDesc)) {
                BackupManager.showErrorMessage("Invalid Password!");
                return;
            }

            // The profile is changed before sending. The catch below reverts it if sending or
            // saving throws.
            profile.setDescription(newDesc);

            try {
                AppContext context = BrandResources.getSession();
                ProfileSaveTask profileTask = new ProfileSaveTask(context, profile.getName(),
                        oldDesc);
                profileTask.sendProfile();

                PropertyConfigFile config = BrandResources.getSession().getConfig();

                // without a local config the dialog stays open and no confirmation is shown
                if (config == null) {
                    return;
                }

                config.setPassword(newDesc);

                config.save();
            } catch (Exception ex) {
                // After this revert, the local config is not touched, because config.setPassword
                // runs only after a successful send.
                profile.setDescription(oldDesc);
                BackupManager.showErrorMessage(UIRes.INSTANCE.getString("M_ERR_CONNECT"));

                return;
            }
        } finally {
            setButtonsEnabled(true);
        }

        BackupManager.showInfoOnMain(UIRes.INSTANCE.getString("M_INF_PWD"));

        super.onOk();
    }

    /**
     * OK (and Enter).
     */
    protected final void onOk() {
        changePassword();
    }

    /**
     * Returns false for null. Returns true for the empty string, because the loop never runs.
     */
    protected final boolean isValidPassword(String password) {
        if (password == null) {
            return false;
        }

        // The bytes use the platform default charset. A non-ASCII character gives bytes of 128 or
        // more, which are negative as Java bytes and are therefore rejected. A space (32) is
        // rejected too, so "a b" fails while "a!b" passes.
        byte[] passwordBytes = password.getBytes();

        // only printable ASCII characters (33..126) are allowed
        for (int i = 0; i < passwordBytes.length; i++) {
            if (passwordBytes[i] < 33 || 126 < passwordBytes[i]) {
                return false;
            }
        }

        return true;
    }
}
