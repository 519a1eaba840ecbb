package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.JLabel;

/**
 * This class define the layout of the file source panel.
 */
public class FileSourcePanel extends BaseSettingPanel {
    protected final void initComponents() {
        // create components
        JLabel typeLabel = new JLabel(UIRes.U.getString("V_SYSTATE"));
        setHeaderLabel(typeLabel);

        buildLayout();
    }

    public FileSourcePanel(EditorContext context) {
        super(context);
        initComponents();
    }

    /**
     * The type name is fixed at "FILE"; setTypeName ignores its argument.
     */
    public final String getTypeName() {
        return "FILE";
    }

    public final void setTypeName(String typeName) {
    }
}
