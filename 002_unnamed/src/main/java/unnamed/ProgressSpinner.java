/*
 * Thread that redraws its prompt's text followed by asterisks every 20 ms until running is set
 * false; interrupts do not stop it.
 */
package unnamed;

class ProgressSpinner extends Thread
{
	ProgressSpinner(ConsolePrompt parent)
	{
		this.source = parent;
		running = true;
	}

	public final void run()
	{
		while (running)
		{	
			// Each \r returns to the line start, so the asterisks cover typed text and the cursor
			// ends right after the prompt.
			System.out.print("\r" +
					         source.getPrompt()  + "*******************" + "\r" +
                             source.getPrompt());
			System.out.flush();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException ex)
			{
			}
		}
	}

	boolean running;
	private final ConsolePrompt source;
}
