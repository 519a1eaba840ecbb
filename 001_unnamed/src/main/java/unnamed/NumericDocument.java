package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document of a text field that takes digits only; any other text typed or pasted is dropped.
 */
public class NumericDocument extends PlainDocument
{
	public final void insertString(int offset, String str, AttributeSet a) throws BadLocationException
	{
		if (str == null)
		{
			return;
		}
		// One non-digit rejects the whole insert, so pasting "12a" adds nothing. Character.isDigit
		// also accepts non-ASCII digits.
		for (int i = 0; i < str.length(); i++)
		{
			if (!Character.isDigit(str.charAt(i)))
			{
				return;
			}
		}
		super.insertString(offset, str, a);
	}
}
