/*
 * Login failure exception whose default message is looked up under the resource key
 * CLIENT_TYPE_INCORRECT.
 */
package unnamed;

public class ClientTypeIncorrectException extends LoginFailedException
{
    public ClientTypeIncorrectException()
    {
        this(getResources().getString("CLIENT_TYPE_INCORRECT"));
    }
    
    public ClientTypeIncorrectException(String s)
    {
        super(s);
    }
}
