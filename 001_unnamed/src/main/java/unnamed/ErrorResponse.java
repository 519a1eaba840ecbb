package unnamed;

/**
 * A reply other than OK; toString gives the server's message, or the reply itself where it holds
 * none.
 */
public class ErrorResponse extends ServerResponse
{
    private String message;

    public ErrorResponse(String line)
    {
        message = ReplyParser.getErrorMessage(line);
        // Only an empty message falls back to the reply; String.valueOf turns a null reply into
        // "null".
        if ("".equals(message))
            message = String.valueOf(line);
    }

    public String toString()
    {
        return message;
    }
}
