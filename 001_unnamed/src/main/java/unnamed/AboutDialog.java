/*
 * Builds an About dialog that shows a brand icon above a single column of text lines: product
 * name, version, provider, company, server, web, email and telephone. The constructors call
 * initView, which first builds and adds every component and then removes the ones that should not
 * show. Label texts come from UIRes resource keys and from BrandResources. The server line gets
 * its host from the current session. Any exception while building is printed and the dialog is
 * left as far as it got.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class AboutDialog extends BaseDialog {
    JSeparator separator = new JSeparator(0);
    JLabel iconLabel = new JLabel();
    JPanel mainPanel = new JPanel();
    BorderLayout mainLayout = new BorderLayout();
    GridLayout infoLayout = new GridLayout();
    JPanel infoPanel = new JPanel();
    JLabel productNameLabel = new JLabel();
    JLabel versionLabel = new JLabel();
    /**
     * The strut gives an 8-pixel vertical gap between the version line and the provider line.
     */
    Component spacer = Box.createVerticalStrut(8);
    JLabel providerLabel = new JLabel();
    JLabel companyLabel = new JLabel();
    JLabel telLabel = new JLabel();
    JLabel webLabel = new JLabel();
    JLabel emailLabel = new JLabel();
    JLabel serverLabel = new JLabel();
    JPanel iconPanel = new JPanel();
    BorderLayout iconLayout = new BorderLayout();

    public AboutDialog() {
        initView();
    }

    public AboutDialog(Frame frame) {
        super(frame);
        initView();
    }

    /**
     * configureComponents must run before hideEmptyFields, because hiding removes labels that are
     * already in infoPanel and appends the host to the server label's prefix.
     */
    private final void initView() {
        try {
            configureComponents();
            hideEmptyFields();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void configureComponents() {
        spacer = Box.createVerticalStrut(8);

        // Setting the minimum, maximum and preferred size to the same 400x123 keeps the icon area
        // at that size whatever the layout offers.
        iconLabel.setMaximumSize(new Dimension(400, 123));
        iconLabel.setMinimumSize(new Dimension(400, 123));
        iconLabel.setPreferredSize(new Dimension(400, 123));
        iconLabel.setIcon(BrandResources.getAboutIcon());
        iconLabel.setText("");

        mainPanel.setLayout(mainLayout);

        // Zero rows with one column lets the grid grow one row for each added label, so removing a
        // label later closes the gap.
        infoLayout.setColumns(1);
        infoLayout.setRows(0);

        infoPanel.setLayout(infoLayout);

        productNameLabel.setText(BrandResources.getTitle());

        versionLabel.setText(new StringBuffer().append(UIRes.INSTANCE.getString("VERSION")).append(" ").append(
                BrandResources.productId).toString());

        providerLabel.setText(UIRes.INSTANCE.getString("T_PROVIDER"));

        // Each contact line reads as "<label formatted with P_COLON> <value>". The line is built
        // even when the value is empty, and it is removed later in that case.
        companyLabel.setText(new StringBuffer().append(
                UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getString("BSP_COMPANY")))
                .append(" ").append(UIRes.INSTANCE.getString("MY_COMPANY")).toString());

        telLabel.setText(new StringBuffer().append(
                UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getString("BSP_TEL")))
                .append(" ").append(UIRes.INSTANCE.getString("MY_TEL")).toString());

        webLabel.setText(new StringBuffer().append(
                UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getString("BSP_WEB")))
                .append(" ").append(UIRes.INSTANCE.getString("MY_WEB")).toString());

        emailLabel.setText(new StringBuffer().append(
                UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getString("BSP_EMAIL")))
                .append(" ").append(UIRes.INSTANCE.getString("MY_EMAIL")).toString());

        setTitle(UIRes.INSTANCE.getString("ABOUT"));
        infoPanel.setBorder(BorderFactory.createEmptyBorder(10, 30, 0, 30));

        // Only the prefix and a trailing space are set here. hideEmptyFields appends the host, or
        // removes the label.
        serverLabel.setText(new StringBuffer().append(
                UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getString("T_SERVER"))).append(" ").toString());

        iconPanel.setLayout(iconLayout);
        iconPanel.setBackground(Color.white);

        getContentPane().add(mainPanel, "Center");

        // The order of these adds is the order of the lines on screen, from top to bottom.
        infoPanel.add(productNameLabel);
        infoPanel.add(versionLabel);
        infoPanel.add(spacer);
        infoPanel.add(providerLabel);
        infoPanel.add(companyLabel);
        infoPanel.add(serverLabel);
        infoPanel.add(webLabel);
        infoPanel.add(emailLabel);
        infoPanel.add(telLabel);

        mainPanel.add(infoPanel, "Center");
        mainPanel.add(separator, "North");

        getContentPane().add(iconPanel, "North");

        iconPanel.add(iconLabel, "Center");
    }

    private final void hideEmptyFields() {
        // The About dialog keeps only the OK button from BaseDialog's button panel.
        buttonPanel.remove(cancelButton);

        // When the session restrictions hide the server, the label is removed, so the host is
        // never read.
        if (BrandResources.getSession().getRestrictions().isServerHidden()) {
            infoPanel.remove(serverLabel);
        } else {
            serverLabel.setText(new StringBuffer().append(serverLabel.getText()).append(
                    BrandResources.getSession().getConfig().getHost()).toString());
        }

        // A contact line is dropped when its resource value is the empty string. For example, an
        // empty MY_TEL removes telLabel, and the lines below it move up.
        if ("".equals(UIRes.INSTANCE.getString("MY_COMPANY"))) {
            infoPanel.remove(companyLabel);
        }

        if ("".equals(UIRes.INSTANCE.getString("MY_TEL"))) {
            infoPanel.remove(telLabel);
        }

        if ("".equals(UIRes.INSTANCE.getString("MY_WEB"))) {
            infoPanel.remove(webLabel);
        }

        if ("".equals(UIRes.INSTANCE.getString("MY_EMAIL"))) {
            infoPanel.remove(emailLabel);
        }
    }
}
