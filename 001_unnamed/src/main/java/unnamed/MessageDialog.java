/*
 * Message box showing read-only, word-wrapped text with a type-dependent title and icon and a
 * single OK button. Each constructor sets messageType before initialize, because setupWindow reads
 * it through getTypeTitle and getIcon. The message text is set only after the components exist,
 * and onOkClicked closes the dialog.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class MessageDialog extends BaseDialog2
{

    /**
     * Leaves the type at 1, information, and sets no message text.
     */
    protected MessageDialog()
    {
        messageType = 1;
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        iconLabel = new JLabel();
        rootLayout = new BorderLayout();
        contentLayout = new BorderLayout();
        buttonLayout = new FlowLayout();
        messageArea = new JTextArea();
        scrollPane = new JScrollPane();
        initialize();
    }

    public MessageDialog(Frame frame, String s, int i)
    {
        super(frame);
        messageType = 1;
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        iconLabel = new JLabel();
        rootLayout = new BorderLayout();
        contentLayout = new BorderLayout();
        buttonLayout = new FlowLayout();
        messageArea = new JTextArea();
        scrollPane = new JScrollPane();
        // This must precede initialize, otherwise the title and icon would show the information
        // type.
        messageType = i;
        initialize();
        messageArea.setText(s);
    }

    public MessageDialog(Dialog dialog, String s, int i)
    {
        super(dialog);
        messageType = 1;
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        iconLabel = new JLabel();
        rootLayout = new BorderLayout();
        contentLayout = new BorderLayout();
        buttonLayout = new FlowLayout();
        messageArea = new JTextArea();
        scrollPane = new JScrollPane();
        // Same order as the Frame constructor: type first, then layout, then text.
        messageType = i;
        initialize();
        messageArea.setText(s);
    }

    private final void initialize()
    {
        // A failure while building is printed and swallowed. The dialog is still returned,
        // possibly missing some components.
        try
        {
            layoutComponents();
            setupWindow();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private final void layoutComponents()
    {
        getContentPane().setLayout(rootLayout);
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentLayout.setHgap(10);
        contentLayout.setVgap(10);
        contentPanel.setLayout(contentLayout);
        // 1 is SwingConstants.TOP, which keeps the icon at the top beside long text.
        iconLabel.setVerticalAlignment(1);
        okButton.addActionListener(new DialogActionForwarder(this));
        contentPanel.add(iconLabel, "West");
        messageArea.setEditable(false);
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        // 22 is VERTICAL_SCROLLBAR_ALWAYS, so the vertical bar is shown even for short messages.
        scrollPane.setVerticalScrollBarPolicy(22);
        scrollPane.getViewport().add(messageArea);
        contentPanel.add(scrollPane, "Center");
        okButton.setText(UIRes.U.getString("B_OK"));
        buttonLayout.setHgap(0);
        buttonLayout.setVgap(0);
        buttonPanel.setLayout(buttonLayout);
        buttonPanel.add(okButton);
        contentPanel.add(buttonPanel, "South");
        getContentPane().add(contentPanel, "Center");
    }

    private final void setupWindow()
    {
        // Keeps the dialog at least 350 by 200 pixels.
        setMinSize(new Dimension(350, 200));
        // Defaults are applied before the title and icon are set.
        UiHelper.applyDefaults(this);
        setTitle(getTypeTitle());
        iconLabel.setIcon(getIcon());
    }

    // 0 = error, 1 = information, 2 = warning, 3 = question
    protected final String getTypeTitle()
    {
        // Any type other than 0, 2 or 3 falls back to the information title; for example, type 7
        // shows the V_INFO text.
        String s = UIRes.U.getString("V_INFO");
        switch(messageType)
        {
        case 1:
        default:
            break;

        case 0:
            s = UIRes.U.getString("V_ERRO");
            break;

        case 2:
            s = UIRes.U.getString("V_WARN");
            break;

        case 3:
            s = UIRes.U.getString("V_QUESTION");
            break;
        }
        return s;
    }

    protected final Icon getIcon()
    {
        // Each type first takes the look-and-feel's option pane icon, and only loads the bundled
        // GIF when that is missing. Unknown types get the information icon.
        Icon icon = null;
        switch(messageType)
        {
        case 1:
        default:
            icon = UIManager.getIcon("OptionPane.informationIcon");
            if(icon == null)
                icon = new ImageIcon(MessageDialog.class.getResource("/image/icon32Information.gif"));
            break;

        case 0:
            icon = UIManager.getIcon("OptionPane.errorIcon");
            if(icon == null)
                icon = new ImageIcon(MessageDialog.class.getResource("/image/icon32Error.gif"));
            break;

        case 2:
            icon = UIManager.getIcon("OptionPane.warningIcon");
            if(icon == null)
                icon = new ImageIcon(MessageDialog.class.getResource("/image/icon32Warning.gif"));
            break;

        case 3:
            icon = UIManager.getIcon("OptionPane.questionIcon");
            if(icon == null)
                icon = new ImageIcon(MessageDialog.class.getResource("/image/icon32Question.gif"));
            break;
        }
        return icon;
    }

    public final void onOkClicked(ActionEvent actionevent)
    {
        closeDialog();
    }

    /**
     * Set by the constructors. Changing it after construction does not by itself update the shown
     * title or icon.
     */
    protected int messageType;
    JPanel contentPanel;
    JPanel buttonPanel;
    JButton okButton;
    JLabel iconLabel;
    BorderLayout rootLayout;
    BorderLayout contentLayout;
    FlowLayout buttonLayout;
    JTextArea messageArea;
    JScrollPane scrollPane;
}
