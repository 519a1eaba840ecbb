/*
 * An AWT dialog asks whether to overwrite an existing file with the backup copy, offering Yes, Yes
 * to All, No, No to All and Cancel. The two-argument constructor builds the layout, shows the
 * quoted file path and makes the dialog modal. Showing it blocks the caller until a handler stores
 * a result code and hides the dialog; getResult then reads that code. setVisible centers the
 * dialog over its parent, addNotify enlarges it once by the frame insets, and paint replaces the
 * English texts with language-bundle messages.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.beans.Introspector;

public class OverwriteConfirmDialog
    extends Dialog
{
	// filePath is the path of the duplicate file
	private String filePath;
	/**
	 * Choice code: onYes sets 0, onYesToAll 1, onNo 2, onNoToAll and onDismiss 4, onCancel 5. It
	 * stays 0 if no handler runs.
	 */
	private int result;
	/**
	 * Set by the first addNotify, so the inset adjustment is applied only once even if addNotify
	 * runs again.
	 */
	boolean laidOut = false;
	Panel messagePanel = new Panel();
	Label duplicateLabel = new Label();
	Panel pathPanel = new Panel();
	Panel pathInnerPanel = new Panel();
	Label pathLabel = new Label();
	Panel questionPanel = new Panel();
	Label questionLabel = new Label();
	Panel buttonsOuterPanel = new Panel();
	Panel buttonsPanel = new Panel();
	Button yesButton = new Button();
	Button yesToAllButton = new Button();
	Button noButton = new Button();
	Button noToAllButton = new Button();
	Button cancelButton = new Button();

	public OverwriteConfirmDialog(Dialog parent)
	{
		super(parent);
		buildUi();
	} //OverwriteConfirmDialog(Dialog)

	protected final void buildUi()
	{
		// Four rows, one per panel: message, path, question and buttons. The 527x105 size is the
		// client area; addNotify adds the insets to it.
		setLayout(new GridLayout(4, 1, 0, 0));
		setForeground(Color.black);
		setSize(527, 105);
		setVisible(false);

		messagePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 2));
		add(messagePanel);

		duplicateLabel.setText("Found a file with the same filename");
		duplicateLabel.setAlignment(Label.CENTER);
		messagePanel.add(duplicateLabel);
		duplicateLabel.setForeground(new Color(0, 0, 102));
		duplicateLabel.setFont(new Font("Dialog", 0, 12));

		pathPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		add(pathPanel);

		pathInnerPanel.setLayout(new BorderLayout(0, 0));
		pathPanel.add(pathInnerPanel);

		pathLabel.setText("\"C:\\\"");
		pathLabel.setAlignment( (Label.CENTER));
		pathInnerPanel.add("East", pathLabel);
		pathLabel.setForeground(new Color(0, 0, 102));
		pathLabel.setFont(new Font("Dialog", 0, 12));

		questionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		add(questionPanel);

		questionLabel.setText("Do you want to overwrite this file with the backup file?");
		questionLabel.setAlignment( (Label.CENTER));
		questionPanel.add(questionLabel);
		questionLabel.setForeground(new Color(0, 0, 102));
		questionLabel.setFont(new Font("Dialog", 0, 12));

		buttonsOuterPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		add(buttonsOuterPanel);

		// One row of five equal-width cells with 10-pixel gaps, so every button takes the width of
		// the widest label.
		buttonsPanel.setLayout(new GridLayout(1, 5, 10, 0));
		buttonsOuterPanel.add(buttonsPanel);

		yesButton.setLabel("Yes");
		buttonsPanel.add(yesButton);

		yesToAllButton.setLabel("Yes to All");
		buttonsPanel.add(yesToAllButton);

		noButton.setLabel("No");
		buttonsPanel.add(noButton);

		noToAllButton.setLabel("No to All");
		buttonsPanel.add(noToAllButton);

		cancelButton.setLabel("Cancel");
		buttonsPanel.add(cancelButton);

		setTitle("OverwriteConfirmDialog");
		addWindowListener(new WindowCloseListener(this));

		// A single listener instance, given this dialog, is shared by all five buttons.
		ButtonActionListener actionListener = new ButtonActionListener(this);
		noButton.addActionListener(actionListener);
		yesToAllButton.addActionListener(actionListener);
		yesButton.addActionListener(actionListener);
		noToAllButton.addActionListener(actionListener);
		cancelButton.addActionListener(actionListener);

Introspector.setBeanInfoSearchPath(null);

	} //buildUi()


	/**
	 * Constructs an OverwriteConfirmDialog for a particular duplicate file.
	 * @param parent the parent dialog
	 * @param filePath the path of the duplicate file
	 */
	public OverwriteConfirmDialog(Dialog parent, String filePath)
	{
	    this(parent);
	    this.filePath = filePath;
	    // Wraps the path in quotes; for example, /home/a.txt is shown as "/home/a.txt".
	    pathLabel.setText("\"" + filePath + "\"");
	    // Modal, so setVisible(true) blocks until a handler hides the dialog.
	    setModal(true);

	} //OverwriteConfirmDialog(Dialog, String)

	/**
	 * On each paint, replaces the title, the button labels and two message texts with
	 * language-bundle messages; the path label keeps the text set by the constructor.
	 */
	public final void paint(Graphics g)
	{
		LanguageBundle lb = AppContext.getLanguageBundle();
		this.setTitle(lb.getMessage("CONFIRM_DIALOG_TITLE"));
		this.yesToAllButton.setLabel(lb.getMessage("YES_TO_ALL"));
		this.yesButton.setLabel(lb.getMessage("YES"));
		this.noToAllButton.setLabel(lb.getMessage("NO_TO_ALL"));
		this.noButton.setLabel(lb.getMessage("NO"));
		this.cancelButton.setLabel(lb.getMessage("CANCEL"));
		this.questionLabel.setText(lb.getMessage("CONFIRM_ASK_OVERWRITE"));
		this.duplicateLabel.setText(lb.getMessage("CONFIRM_FOUND_DUPLICATE"));
	} //paint(Graphics)

	public final void addNotify()
	{
	    // record the size of the window prior to calling parents addNotify.
	    Dimension d = getSize();
	    super.addNotify();

	    // Later calls keep the size and positions from the first adjustment.
	    if (laidOut)
	    {
	        return;
	    }

	    // adjust components according to the insets
	    Insets insets = getInsets();
	    // The size was read before super.addNotify; it now grows by the insets, and every child
	    // moves by the top-left inset. Example: insets of 30 at the top and 4 elsewhere turn
	    // 527x105 into 535x139 and move each child 4 right and 30 down.
	    setSize(insets.left + insets.right + d.width,
	            insets.top + insets.bottom + d.height);
	    Component[] comps = getComponents();
	    for (int i = 0; i < comps.length; i++)
	    {
	        Point p = comps[i].getLocation();
	        p.translate(insets.left, insets.top);
	        comps[i].setLocation(p);
	    }
	    laidOut = true;

	} //addNotify()

	public final void setVisible(boolean b)
	{
		if (b)
		{
			Component parent = getParent();
			// Centers the dialog over its parent when shown. With a parent at (100,100) sized
			// 800x600 and a 535x139 dialog, the location becomes (100 + 265/2, 100 + 461/2) =
			// (232, 330) with integer division.
			if (parent != null)
			{
				Rectangle parentBounds = parent.getBounds();
				Rectangle bounds = getBounds();
				this.setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2,
						parentBounds.y + (parentBounds.height - bounds.height) / 2);
			}
		}

		super.setVisible(b);

	}

	/**
	 * This handler sets no result and does not hide the dialog.
	 */
	final void onWindowClose(WindowEvent evt)
	{
	// no action
	} //onWindowClose(WindowEvent)

	/**
	 * Handled the same as No to All: result 4, and the dialog is hidden.
	 */
	final void onDismiss(ActionEvent evt)
	{
		onNoToAll(evt);
	}

	final void onNoToAll(ActionEvent evt)
	{
		result = 4;
		setVisible(false);
	}

	final void onYes(ActionEvent evt)
	{
		result = 0;
		setVisible(false);
	}

	final void onYesToAll(ActionEvent evt)
	{
		result = 1;
		setVisible(false);
	}

	final void onNo(ActionEvent evt)
	{
		result = 2;
		setVisible(false);
	}

	final void onCancel(ActionEvent evt)
	{
		result = 5;
		setVisible(false);
	}

	/**
	 * Read after the modal setVisible(true) returns, to learn which handler closed the dialog.
	 */
	public final int getResult()
	{
		return result;
	}

}
