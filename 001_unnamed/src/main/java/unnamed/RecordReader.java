package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads records of text fields, one record a line and the fields split by tabs. A character that
 * would end a field or a line is written as a backslash and a letter: the letters (for example
 * "nrtf") stand for the characters at the same place of the second string (for example
 * "\n\r\t\f"); a backslash itself is doubled. A line starting with one of the comment characters,
 * and an empty line, hold no record.
 */
public class RecordReader
{
	private final BufferedReader reader;
	private final String letters;
	private final String characters;
	private final String comments;

	/**
	 * letters and characters must be the same length: the place of a letter in one picks the
	 * character in the other.
	 */
	public RecordReader(BufferedReader reader, String letters, String characters, String comments)
	{
		this.reader = reader;
		this.letters = letters;
		this.characters = characters;
		this.comments = comments;
	}

	/**
	 * The fields of the next record, or null at the end.
	 */
	public final String[] readRecord() throws IOException
	{
		String line;
		do
		{
			line = reader.readLine();
			if (line == null)
				return null;
		}
		while (line.length() == 0 || comments.indexOf(line.charAt(0)) >= 0);

		// Every tab ends a field, so n tabs give n+1 fields: "a\t" gives "a" and "".
		List fields = new ArrayList();
		StringBuffer field = new StringBuffer();
		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			if (c == '\t')
			{
				fields.add(field.toString());
				field.setLength(0);
			}
			else if (c == '\\' && i + 1 < line.length())
			{
				// A backslash at the very end of the line is kept as it is. A letter not in
				// letters stands for itself, so a doubled backslash gives one backslash.
				char next = line.charAt(++i);
				int at = letters.indexOf(next);
				field.append(at >= 0 ? characters.charAt(at) : next);
			}
			else
			{
				field.append(c);
			}
		}
		fields.add(field.toString());
		return (String[]) fields.toArray(new String[fields.size()]);
	}

	/**
	 * The line readRecord reads back as these fields.
	 */
	public static final String formatRecord(String[] fields, String letters, String characters)
	{
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < fields.length; i++)
		{
			if (i > 0)
				line.append('\t');
			// A null field is written as an empty one and reads back as "".
			String field = fields[i] == null ? "" : fields[i];
			for (int j = 0; j < field.length(); j++)
			{
				char c = field.charAt(j);
				int at = characters.indexOf(c);
				// The backslash is tested first, so it is doubled even if it is also in
				// characters. With "nrtf" and "\n\r\t\f", a tab in a field becomes a backslash
				// followed by t.
				if (c == '\\')
					line.append("\\\\");
				else if (at >= 0)
					line.append('\\').append(letters.charAt(at));
				else
					line.append(c);
			}
		}
		return line.toString();
	}

	public final void close() throws IOException
	{
		reader.close();
	}
}
