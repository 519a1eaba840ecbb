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
 * Modal prompt for the encrypting key when a file does not decrypt with the key given. The key
 * typed goes into the name of the pair; the code tells the choice: 1 OK, 2 skip this file, 0
 * cancel (also on closing the window).
 */
public class EncryptKeyDialog extends Dialog implements ActionListener
{
	private NameValuePair key;
	private CodeLabel2 result;
	private TextField keyField = new TextField(30);
	private Button okButton = new Button("OK");
	private Button skipButton = new Button("Skip");
	private Button cancelButton = new Button("Cancel");

	public EncryptKeyDialog(Dialog parent, String title, String prompt, NameValuePair key, CodeLabel2 result)
	{
		super(parent, title, true);
		this.key = key;
		this.result = result;
		// Preset to cancel, so closing the window without a button reads as 0.
		result.setCode(0);

		setLayout(new BorderLayout(5, 5));
		add("North", new Label(prompt));
		// The key is hidden as it is typed.
		keyField.setEchoChar('*');
		add("Center", keyField);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(okButton);
		buttons.add(skipButton);
		buttons.add(cancelButton);
		add("South", buttons);

		// Enter in the field comes through here as a source that is neither Skip nor Cancel, so it
		// acts as OK.
		keyField.addActionListener(this);
		okButton.addActionListener(this);
		skipButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Lets processWindowEvent see the close box even with no window listener added.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		pack();
		setLocationRelativeTo(parent);
	}

	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == skipButton)
		{
			result.setCode(2);
		}
		else if (e.getSource() != cancelButton)
		{
			// The key is stored only for OK or Enter.
			key.setName(keyField.getText());
			result.setCode(1);
		}
		// Every choice ends the modal wait.
		dispose();
	}

	protected final void processWindowEvent(WindowEvent e)
	{
		// Called first so any window listeners still get the event.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			dispose();
		}
	}
}
