/*
 * Sends one HTTP/1.1 request per connect call over a socket obtained from a shared static
 * SocketList, and returns a ResponseStream positioned just after the response header. connect
 * builds the header text with buildRequest and writes it along with the optional body. It then
 * reads the header byte by byte, records Set-Cookie lines in the instance's cookie list, requires
 * a 200 status, and sets the stream up for a Content-Length or chunked body. A failed attempt
 * closes its streams, reports the socket to the shared list, and is retried once after half a
 * second. getStream wraps connect for a GET with a query string.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.SocketException;
import java.security.Security;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HttpConnection implements HttpDebugFlags {
    /**
     * Static, so every instance and subclass takes its sockets from, and reports them back to, the
     * same list.
     */
    static protected SocketList connector = new SocketList();

    protected String proxyHost;
    protected String proxyPort;
    protected String proxyUser;
    protected String proxyPassword;
    protected String userAgent;
    /**
     * Socket read timeout in milliseconds: 15 * 60 * 1000 = 900000, that is 15 minutes, which
     * configureSocket applies as SO_TIMEOUT.
     */
    protected int timeout = 15 * 60 * 1000;
    /**
     * Holds the Cookie objects parsed from the most recent response header that reached
     * parseCookies.
     */
    private ArrayList cookies = new ArrayList(10);

    static {
        // Runs once when the class loads and changes these settings for the whole JVM. 180000 ms
        // is a 3 minute connect timeout and 1800000 ms a 30 minute read timeout for the JDK's URL
        // clients.
        System.setProperty("sun.net.client.defaultConnectTimeout", "180000");
        System.setProperty("sun.net.client.defaultReadTimeout", "1800000");
        // Successful name lookups stay cached for 10800 seconds (3 hours), while the two negative
        // settings of 0 keep failed lookups out of the cache, so a host that comes back is found
        // on the next lookup.
        Security.setProperty("sun.net.inetaddr.ttl", "10800");
        Security.setProperty("networkaddress.cache.ttl", "10800");
        Security.setProperty("sun.net.inetaddr.negative.ttl", "0");
        Security.setProperty("networkaddress.cache.negative.ttl", "0");
    }

    public HttpConnection() {
        this(15 * 60 * 1000);
    }

    public HttpConnection(int timeout) {
        // Blank proxy host, port "0" and blank credentials; buildRequest treats the blank user as
        // meaning no Proxy-Authorization header.
        this("", "0", timeout);
    }

    public HttpConnection(String proxyHost, String proxyPort) {
        this(proxyHost, proxyPort, 15 * 60 * 1000);
    }

    public HttpConnection(String proxyHost, String proxyPort, int timeout) {
        this(proxyHost, proxyPort, "", "", timeout);
    }

    public HttpConnection(String proxyHost, String proxyPort, String proxyUser,
            String proxyPassword) {
        this(proxyHost, proxyPort, proxyUser, proxyPassword, 15 * 60 * 1000);
    }

    public HttpConnection(String proxyHost, String proxyPort, String proxyUser,
            String proxyPassword, int timeout) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
        this.timeout = timeout;

        try {
            // The JDK's own default agent form; reading the version can fail where a security
            // manager forbids it, and the catch falls back to a string built from the vendor and version.
            userAgent = "Java/" + System.getProperty("java.version");
        } catch (Exception e) {
            userAgent = "Java vendor=" + SystemInfo.vendor + " version="
                    + SystemInfo.version;
        }
    }

    /**
     * Returns the live list, not a copy. Each connect that reaches the header clears and refills
     * it.
     */
    public final List getHeaders() {
        return cookies;
    }

    /**
     * Makes at most two attempts: count is 0 on the first and 1 on the retry, and a second failure
     * throws rather than looping again. A null data sends a GET with no body. A cookie that is
     * neither null nor empty goes out as a Cookie header.
     */
    public final InputStream connect(String host, String port, String uri,
            AbstractRequestBase data, String cookie) throws IOException {
        int count = 0;
        InputStream is = null;
        OutputStream os = null;
        Socket socket = null;

        while (count <= 1) {
            try {
                if (DEBUG)
                    System.out.println(Timestamps.prefix()
                            + Thread.currentThread().getName()
                            + "[Http.doPost] Connecting to Host='" + host
                            + "' Port=" + port);
                // openSocket has already configured the socket, so configureSocket sets the same
                // timeout and buffer sizes a second time.
                socket = openSocket(host, port);
                configureSocket(socket);

                String httpType = getProtocolPrefix();
                String url = httpType + host + ":" + port + uri;
                int contentLength = data == null ? 0 : data.length();
                String requestHeader = buildRequest(url, host, port,
                        proxyUser, proxyPassword, data != null, this instanceof HttpProxyConnection, contentLength,
                        cookie);

                os = new BufferedOutputStream(socket.getOutputStream(), 32 * 1024);

                if (DEBUG)
                    System.out.println(Timestamps.prefix()
                            + Thread.currentThread().getName()
                            + "[Http.doPost] Start posting data ...");
                // getBytes uses the platform default charset, so any non-ASCII characters in the
                // uri or cookie are sent in that encoding.
                byte[] header = requestHeader.getBytes();
                os.write(header);
                if (data != null)
                    data.writeTo(os);
                // The flush has to happen before reading, because otherwise the 32 KB buffer could
                // hold back a short request while the code waits for an answer.
                os.flush();

                if (DEBUG) {
                    synchronized (System.out) {
                        System.out.print(Timestamps.prefix()
                                + Thread.currentThread().getName());
                        // The CR and LF bytes are rewritten to spaces in place only after the
                        // header has been written, so the bytes sent are unaffected and the log
                        // shows the header on one line.
                        for (int i = 0; i < header.length; i++) {
                            if (header[i] == '\r' || header[i] == '\n')
                                header[i] = ' ';
                        }
                        System.out.write(header);
                        System.out.println("");
                        System.out.println(Timestamps.prefix()
                                + Thread.currentThread().getName()
                                + "[Http.doPost] Finish posting data");
                    }
                }

                is = socket.getInputStream();
                is = new BufferedInputStream(is, 32 * 1024);

                is = new ResponseStream(socket, is, os);
                if (DEBUG)
                    System.out.println(Timestamps.prefix()
                            + Thread.currentThread().getName()
                            + "[Http.doPost] Start reading HTTP header ...");
                // The header is read through the ResponseStream, so what the caller reads next
                // starts at the first byte after the blank line.
                String[] headers = readHeader(is);
                if (DEBUG)
                    System.out.println(Timestamps.prefix()
                            + Thread.currentThread().getName()
                            + "[Http.doPost] Finish reading HTTP header");

                // Cookies are taken before the status check, so a non-200 answer still replaces
                // the cookie list before connect fails.
                parseCookies(headers);
                // Only a status line equal to "HTTP/1.1 200 OK", ignoring case, passes. A
                // redirect, an HTTP/1.0 reply or any other status throws, and the catch below
                // turns that into one retry.
                checkStatusLine(headers);

                int length = getContentLength(headers);
                boolean keepAlive = isKeepAlive(headers);
                boolean chunked = isChunked(headers);

                // Chunked decoding is chosen only when no Content-Length was found (length is -1).
                // A Content-Length that is present wins even when Transfer-Encoding: chunked is
                // also sent.
                if (length < 0) {
                    ((ResponseStream) is).setChunked(chunked);
                } else {
                    ((ResponseStream) is).setChunked(false);
                }
                ((ResponseStream) is).setChunkRemaining(length);
                ((ResponseStream) is).setCloseDelimited(keepAlive);
                // A response that says close leads to removeSocketOf with false, whereas a failed
                // attempt in the catch below passes true.
                if (!keepAlive) {
                    SocketList.removeSocketOf(connector, socket, false);
                }

                if (DEBUG)
                    System.out.println(Timestamps.prefix()
                            + Thread.currentThread().getName()
                            + "[Http.doPost] Return InputStream to calling program.");

                return is;
            } catch (Exception e) {

                if (DEBUG)
                    System.out.println(Timestamps.prefix()
                            + Thread.currentThread().getName()
                            + "[Http.doPost] Try again. Error=" + e.getMessage());

                // Both streams are closed quietly, so a failing close cannot replace the original
                // error; each is still null if the attempt failed before it was created.
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception ignored) {
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ignored) {
                    }
                }

                SocketList.removeSocketOf(connector, socket, true);

                // After the first failure count is 1 and the loop runs again; after the second it
                // is 2, and the else branch below throws.
                count++;

                // pause briefly before retrying
                new Sleeper().sleep(500L);

                String msg;
                if (count <= 1) {
                    msg = Timestamps.prefix()
                            + Thread.currentThread().getName()
                            + "[Http.doPost] Error=" + e.getMessage()
                            + ". Retry=" + count;
                    if (DEBUG)
                        System.out.println(msg);
                } else {
                    msg = Timestamps.prefix()
                            + Thread.currentThread().getName()
                            + "[Http.doPost] Error='" + e.getMessage()
                            + "'. Still Fail After Retry!!!!";
                    if (DEBUG)
                        System.out.println(msg);
                    // The caller gets an IOException built only from the second failure's message,
                    // while the first failure's message appears only in debug output.
                    throw new IOException(msg);
                }
            }
        }

        return is;
    }

    /**
     * Opens the service at uri by a GET whose query carries args, each name and value (by its
     * toString) URL-encoded in UTF-8; the restore services answer on the returned stream.
     */
    public final InputStream getStream(String host, String port, String uri, Map args)
            throws IOException {
        // For uri /svc and args {q="a b"} this builds /svc?q=a+b, since URLEncoder writes a space
        // as +. A uri that already holds '?' gets its first pair after '&', and an empty map
        // leaves the uri unchanged.
        StringBuffer sb = new StringBuffer(uri);
        String sep = uri.indexOf('?') < 0 ? "?" : "&";
        for (Iterator i = args.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            sb.append(sep).append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"));
            sb.append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            sep = "&";
        }
        // Null data makes connect send a GET, and a null cookie adds no Cookie header.
        return connect(host, port, sb.toString(), null, null);
    }

    /**
     * connect puts this prefix in front of the request URL; being protected and not final, it can
     * be overridden to change the scheme.
     */
    protected String getProtocolPrefix() {
        return "http://";
    }

    /**
     * The connect and configure steps are synchronized on this instance, so one poster opens one
     * socket at a time. configureSocket is also called again by connect.
     */
    protected synchronized Socket openSocket(String proxyHost, String proxyPort)
            throws SocketException, ConnectionException {
        Socket socket = connector.getSocket(proxyHost, proxyPort, "", "", "", "", "N");
        configureSocket(socket);

        return socket;
    }

    protected final void configureSocket(Socket socket) throws SocketException {
        socket.setSoTimeout(timeout);
        // Both buffers are 32 KB, the same size as the buffered streams that connect wraps around
        // the socket.
        socket.setReceiveBufferSize(32 * 1024);
        socket.setSendBufferSize(32 * 1024);
    }

    protected final String buildRequest(String url, String host, String port,
            String proxyUser, String proxyPassword, boolean isPost,
            boolean useDefaultUserAgent, int contentLength, String cookie) {
        // The Basic Proxy-Authorization header is built only for a non-blank user. It is sent only
        // when useDefaultUserAgent is true; connect passes true for a plain HTTP proxy.
        boolean connectDirectly = proxyUser == null || "".equals(proxyUser.trim());
        String authorization = null;
        if (!connectDirectly) {
            String up = proxyUser + ":" + proxyPassword;
            // For user u and password p, the header value is "Basic " followed by the Base64 of
            // the bytes of "u:p".
            authorization = "Basic " + Base64Encoder.encode(up.getBytes());
        }
        String userTag = "";

        String request;
        if (isPost) {
            request = "POST " + url + " " + "HTTP/1.1" + "\r\n";
            if (useDefaultUserAgent) {
                request += "User-Agent: " + userAgent + "\r\n";
                userTag = connectDirectly ? "" : "Proxy-Authorization: "
                        + authorization + "\r\n";
                request += userTag;
                request += "Pragma: no-cache\r\n";
            } else {
                request += "User-Agent: " + userAgent + "\r\n";
            }
            request += "Content-type: application/x-www-form-urlencoded\r\n";
            // Content-length carries the body size that connect took from data.length(), whereas
            // the GET branch always sends Content-Length: 0.
            request += "Content-length: " + Integer.toString(contentLength) + "\r\n";
            request += "Accept: * /*\r\n";
            request += "Accept-Language: en-us\r\n";
            request += "Connection: Keep-Alive" + "\r\n";
            request += "Proxy-Connection: Keep-Alive" + "\r\n";
            request += "Host: " + host + ":" + port + "\r\n";
        } else {
            request = "GET " + url + " " + "HTTP/1.1" + "\r\n";
            if (useDefaultUserAgent) {
                request += "User-Agent: " + userAgent + "\r\n";
                userTag = connectDirectly ? "" : "Proxy-Authorization: "
                        + authorization + "\r\n";
                request += userTag;
                request += "Pragma: no-cache\r\n";
            } else {
                request += "User-Agent: " + userAgent + "\r\n";
            }
            request += "Content-type: application/x-www-form-urlencoded\r\n";
            request += "Content-Length: 0\r\n";
            request += "Accept: * /*\r\n";
            request += "Accept-Language: en-us\r\n";
            request += "Host: " + host + ":" + port + "\r\n";
            request += "Connection: Keep-Alive" + "\r\n";
            request += "Proxy-Connection: Keep-Alive" + "\r\n";
        }

        if (cookie != null && !"".equals(cookie)) {
            request += "Cookie: " + cookie + "\r\n";
        }

        // This final CRLF produces the blank line that ends the header, and connect writes the
        // body right after it.
        request += "\r\n";

        return request;
    }

    private final static String[] readHeader(InputStream is) throws IOException {
        StringBuffer sb;
        int c;
        char prev1, prev2, prev3;
        String tokens[] = null;
        try {
            sb = new StringBuffer(256);
            c = -1;
            prev1 = 0;
            prev2 = 0;
            prev3 = 0;
            // Each byte is cast to the char of the same value. The three prev variables hold the
            // last three bytes read, with prev3 the newest, then prev1, then prev2.
            while ((c = is.read()) != -1) {
                sb.append((char) c);
                // the header ends at the first blank line (CR LF CR LF)
                if (prev2 == '\r' && prev1 == '\n' && prev3 == '\r' && (char) c == '\n') {
                    // tokens[0] of the result is the status line that checkStatusLine compares.
                    tokens = StringUtil.splitString(sb.toString(), "\r\n");
                    return tokens;
                } else {
                    prev2 = prev1;
                    prev1 = prev3;
                    prev3 = (char) c;
                }
            }
            // If the stream ends before the blank line, this returns null. checkStatusLine then
            // fails with a NullPointerException, which connect's catch treats as a retryable error.
            return null;
        } finally {
            if (DEBUG)
                System.out.println(Thread.currentThread().getName()
                        + "[readHttpHeader] End Read Header");
        }
    }

    /**
     * Matches whole lines only, ignoring case, so "Connection: close" with different spacing or
     * extra values is not seen and the connection counts as kept alive. connect calls this only
     * after checkStatusLine has passed, so tokens is not null here.
     */
    private final static boolean isKeepAlive(String[] tokens) {
        for (int i = 0; i < tokens.length; i++) {
            if (DEBUG)
                System.out.println(Thread.currentThread().getName()
                        + "[isKeepAlive]: " + tokens[i]);
            if ("Connection: close".equalsIgnoreCase(tokens[i])
                    || "Proxy-Connection: close".equalsIgnoreCase(tokens[i])) {
                if (DEBUG)
                    System.out.println(Thread.currentThread().getName()
                            + "[isKeepAlive]: Die");
                return false;
            }
        }
        return true;
    }

    private final static boolean isChunked(String[] tokens) {
        for (int i = 0; tokens != null && i < tokens.length; i++) {
            if ("Transfer-Encoding: chunked".equalsIgnoreCase(tokens[i]))
                return true;
        }
        return false;
    }

    private final static void checkStatusLine(String[] tokens)
            throws IOException {
        if (tokens != null && tokens[0].equalsIgnoreCase("HTTP/1.1 200 OK")) {
            return;
        } else {
            throw new IOException(Thread.currentThread().getName()
                    + "[Err] The first line of HTTP header is '" + tokens[0]
                    + "'");
        }
    }

    private final static int getContentLength(String tokens[]) {
        for (int i = 0; tokens != null && i < tokens.length; i++) {
            // The search is case sensitive and needs exactly one space after the colon, so
            // "content-length: 10" is missed and -1 results. "Content-Length: 512" gives 512,
            // while a non-numeric value throws NumberFormatException, which connect's catch
            // retries.
            int pos = tokens[i].indexOf("Content-Length: ");
            if (pos >= 0) {
                return Integer.parseInt(tokens[i].substring(pos + "Content-Length: ".length(), tokens[i].length()).trim());
            }
        }
        return -1;
    }

    private final void parseCookies(String[] tokens) {
        String SET_COOKIE = "set-cookie";

        // Cleared first, so after each call the list holds only this response's Set-Cookie lines,
        // or nothing when there are none.
        cookies.clear();

        for (int i = 0; tokens != null && i < tokens.length; i++) {
            String line = tokens[i];

            if (line.toLowerCase(Locale.US).startsWith(SET_COOKIE)) {
                if (DEBUG)
                    System.out.println(Timestamps.prefix()
                            + Thread.currentThread().getName()
                            + "[Http.parseCookie] Found '" + line + "'");
                // The substring skips the ten letters of set-cookie and the colon that follows,
                // leaving the name=value pair and its attributes to be split on semicolons.
                String[] items = StringUtil.splitString(line.substring(SET_COOKIE.length() + 1), ";");
                // The first item is the name=value pair, kept whole as the cookie's map.
                String map = items[0];
                String expire = "";
                String path = "";
                String domain = "";
                boolean secure = false;
                // Only secure, expires, domain and path are recognized. Other attributes are
                // skipped, and a repeated one keeps its last value.
                for (int j = 1; j < items.length; j++) {
                    if ("secure".equalsIgnoreCase(items[j].toLowerCase(Locale.US))) {
                        secure = true;
                    } else if (items[j].indexOf('=') > 0) {
                        String[] tks = StringUtil.splitString(items[j], "=");
                        if ("expires".equalsIgnoreCase(tks[0].toLowerCase(Locale.US))) {
                            expire = tks[1];
                        } else if ("domain".equalsIgnoreCase(tks[0].toLowerCase(Locale.US))) {
                            domain = tks[1];
                        } else if ("path".equalsIgnoreCase(tks[0].toLowerCase(Locale.US))) {
                            path = tks[1];
                        }
                    }
                }
                if (DEBUG)
                    System.out.println(Timestamps.prefix()
                            + Thread.currentThread().getName()
                            + "[Http.parseCookie] Map='" + map + "'");

                Cookie cookie = new Cookie(map, expire, path, domain, secure);
                cookies.add(cookie);
            }
        }
    }
}
