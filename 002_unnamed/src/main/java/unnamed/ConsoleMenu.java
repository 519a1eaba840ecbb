/*
 * Prints a fixed set of menu lines and reads one reply through a new ConsolePrompt on each call; a
 * null line array prints nothing.
 */
package unnamed;

import java.io.IOException;

public class ConsoleMenu
{
	public ConsoleMenu (String[] lines, String prompt)
	{
		this.lines = lines;
		this.prompt = prompt;
	}
	
	public final String readPrompt() throws IOException
	{
		ConsolePrompt cp = new ConsolePrompt(this.prompt);
		return cp.readLine();
	}
	
	public final void printLines()
	{
		if (this.lines == null) 
			return;
		
		for (int i = 0; i < this.lines.length; i++)
		{
			System.out.println(this.lines[i]);
		}
	}
	
	private String[] lines;
	private String prompt;
}
