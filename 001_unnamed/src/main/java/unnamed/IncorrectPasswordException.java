package unnamed;

public class IncorrectPasswordException extends BackupException2
{
   /**
    * Creates an IncorrectPasswordException with a default message.
    */
   public IncorrectPasswordException()
   {
      // The default text comes from the shared ObcRes under the PASSWORD_INCORRECT key, looked up
      // at construction.
      this(getResources().getMessage("PASSWORD_INCORRECT"));
   }

   /**
    * Creates an IncorrectPasswordException with the specified message.
    * @param message Specified message for the exception.
    */  
   public IncorrectPasswordException(String message)
   {
      super(message);
   }
}
