/*
 * Prints a prompt and reads one line from standard input, handling backspace itself.
 */
package unnamed;

import java.io.IOException;

public class ConsolePrompt
{
	public ConsolePrompt (String prompt)
	{
		this.prompt = prompt;
	}
	
	public final String getPrompt()
	{
		return this.prompt;
	}

	  public  String readLine() throws IOException
	  {
	    System.out.print(this.prompt);
	    StringBuffer line = new StringBuffer(30);
	    while (true)
	    {
	      int read = System.in.read();
	      // end of input ends the line as well
	      if (read == -1)
	      	break;
	      // Each byte becomes one char, so a multi-byte character arrives as several chars.
	      char ch = (char)read;
	      
	      if ((ch == '\n') || (ch == '\r')) 
	      	break;
	      
	      // Backspace drops the last char and is ignored on an empty line, so the input "ab\bc"
	      // returns "ac".
	      if (ch == '\b')
	      {
	        if (line.length() == 0) 
	          continue;
	        line.setLength(line.length() - 1);
	      }
	      else
	      {
	        line.append(ch);	        
	      }
	    }
	    
	    // Discards bytes already buffered, such as the \n after a \r, so the next call does not
	    // return an empty line.
	    int count = System.in.available();
	    char temp;
	    for (int i = 0; i < count; i++)
	    	temp = (char)System.in.read();
	    
	    return line.toString();
	  }	
	
	private String prompt;
}
