package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The server's one-line reply to a request: OK, or an ErrorResponse that tells what failed.
 */
public class ServerResponse
{
    public static final ServerResponse parse(InputStream in) throws IOException
    {
        // Only the first line is read, as UTF-8. Anything but the exact OK reply, including null
        // at end of stream, becomes an ErrorResponse.
        String line = new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine();
        if ("<Reply><OK/></Reply>".equals(line))
            return new ServerResponse();
        return new ErrorResponse(line);
    }
}
