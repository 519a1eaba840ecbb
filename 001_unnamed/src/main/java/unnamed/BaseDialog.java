/*
 * Base dialog that puts a caller-supplied panel in the center of its content pane and a
 * right-aligned OK and Cancel button row at the bottom. Every constructor runs initialize, which
 * builds the button row. Subclasses add their panel through addCenterPanel or its two aliases and
 * handle OK by implementing onOk. Cancel closes the dialog.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class BaseDialog extends BaseDialog2
{
	/**
	 * One forwarder is registered on both buttons, so onAction has to tell them apart by the event
	 * source.
	 */
	protected ActionEventForwarder actionHandler = new ActionEventForwarder(this);
	
	protected JPanel buttonPanel = new JPanel();
	BorderLayout contentLayout = new BorderLayout();
	protected FlowLayout buttonLayout = new FlowLayout();
	protected JButton cancelButton = new JButton();
	protected JButton okButton = new JButton();

	public BaseDialog()
	{
		initialize();
	}
	public BaseDialog(Frame frame)
	{
		super(frame);
		initialize();
	}
	public BaseDialog(Dialog dialog)
	{
		super(dialog);
		initialize();
	}

	private void initComponents()
	{
		getContentPane().setLayout(contentLayout);

		// Places the buttons at the right edge.
		buttonLayout.setAlignment(FlowLayout.RIGHT);
		buttonPanel.setLayout(buttonLayout);

		okButton.addActionListener(actionHandler);
		okButton.setText(UIRes.U.getMessage("B_OK"));
		buttonPanel.add(okButton);
		cancelButton.addActionListener(actionHandler);
		cancelButton.setText(UIRes.U.getMessage("B_CANCEL"));
		buttonPanel.add(cancelButton);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * A failure while building the layout is printed rather than thrown, so construction still
	 * completes.
	 */
	private void initialize()
	{
		try
		{
			initComponents();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Adds a 5-pixel empty border on every side before placing the panel. A BorderLayout region
	 * holds one component, so a second call replaces the earlier center panel.
	 */
	protected final void addCenterPanel(JPanel p_panel)
	{
		p_panel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(p_panel, BorderLayout.CENTER);
	}

	// The same, under the names the dialogs call it by.
	protected final void setMainPanel(JPanel p_panel)
	{
		addCenterPanel(p_panel);
	}

	protected final void setContentPanel(JPanel p_panel)
	{
		addCenterPanel(p_panel);
	}

	protected final void setButtonsEnabled(boolean isEnabled)
	{
		okButton.setEnabled(isEnabled);
		cancelButton.setEnabled(isEnabled);
	}

	/**
	 * Matches the source by identity. OK goes to onOk, Cancel closes the dialog, and any other
	 * source is ignored.
	 */
	public final void onAction(ActionEvent e)
	{
		Object eo = e.getSource();
		if ( eo == okButton )
			onOk();
		else
		if ( eo == cancelButton )
			closeDialog();
	}
}
