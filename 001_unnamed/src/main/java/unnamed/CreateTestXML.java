/*
 * Runs the inherited generate on the command-line arguments and prints any exception's stack
 * trace.
 */
package unnamed;

public class CreateTestXML extends TestConfigWriter
{
  public final static void main(String[] args)
  {
     try
     {
        CreateTestXML test = new CreateTestXML();
        test.generate(args);
     }
     catch(Exception e)
     {
        e.printStackTrace();
     }
  }
}
