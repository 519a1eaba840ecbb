package unnamed;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

/**
 * Modal prompt for the encrypting key of a file the set's key cannot decrypt. The key entered
 * goes into the name of the given pair and the choice into the given code: 1 OK, 2 Skip, 0 Cancel
 * (also when the window is closed).
 */
public class EncryptKeyDialog extends Dialog implements ActionListener
{
	private NameValuePair key;
	private CodeLabel2 code;
	private TextField keyField = new TextField(30);
	private Button okButton = new Button(AppContext.getRes().getMessage("B_OK"));
	private Button skipButton = new Button(AppContext.getRes().getMessage("PWDREQUEST_SKIP"));
	private Button cancelButton = new Button(AppContext.getRes().getMessage("B_CANCEL"));

	public EncryptKeyDialog(Dialog parent, String title, String message, NameValuePair key, CodeLabel2 code)
	{
		super(parent, title, true);
		this.key = key;
		this.code = code;
		code.setCode(0);
		keyField.setEchoChar('*');
		Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(okButton);
		buttonPanel.add(skipButton);
		buttonPanel.add(cancelButton);
		add(new Label(message), BorderLayout.NORTH);
		add(keyField, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		keyField.addActionListener(this);
		okButton.addActionListener(this);
		skipButton.addActionListener(this);
		cancelButton.addActionListener(this);
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		pack();
		setLocationRelativeTo(parent);
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == skipButton)
		{
			code.setCode(2);
		}
		else if (e.getSource() != cancelButton)
		{
			key.setName(keyField.getText());
			code.setCode(1);
		}
		setVisible(false);
	}

	protected final void processWindowEvent(WindowEvent e)
	{
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			setVisible(false);
		}
	}
}
