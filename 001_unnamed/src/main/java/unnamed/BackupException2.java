package unnamed;

import com.ixdaria.obc.core.ObcRes;

/**
 * Base for the backup checked exceptions. It holds the shared ObcRes so subclasses can look up
 * message texts.
 */
public class BackupException2 extends Exception
{
   /**
    * Taken from AppContext once, when this class loads.
    */
   private static ObcRes resources = AppContext.getResources();

   /**
    * Creates a BackupException with a default unspecified login
    * exception message.
    */
   public BackupException2()
   {
      super("Unspecified login exception");
   }

   /**
    * Creates a BackupException with the specified message.
    * @param message Specified message for the exception.
    */
   public BackupException2(String message)
   {
      super(message);
   }

   /**
    * Returns the shared resources.
    * @return ObcRes
    */
   final static com.ixdaria.obc.core.ObcRes getResources()
   {
      return resources;
   }
}
