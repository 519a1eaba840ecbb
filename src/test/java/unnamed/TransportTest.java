/*
 * Tests HttpConnection and its proxy and HTTPS variants against small servers on 127.0.0.1. Server
 * accepts one connection at a time on its own daemon thread, parses each request line, headers and
 * Content-Length body, and answers with canned replies picked by request count. Each test then
 * checks what the server recorded: the request line with its absolute URL, the body's record
 * bytes, the number of tries, and how many sockets were opened. The proxy test puts a one-shot
 * relay thread between client and target, and the HTTPS test runs the same Server over a TLS
 * socket made from a freshly generated key pair.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;

/**
 * HttpConnection against a server the test opens on 127.0.0.1: the request it writes, the
 * replies it takes or refuses, the socket pool, an HTTP proxy and HTTPS.
 */
class TransportTest {

    static final String OK = "<Reply><OK/></Reply>";

    /** Serves each accepted connection until it closes; records request lines and bodies. */
    static class Server extends Thread {
        /**
         * Either a plain ServerSocket or an SSL one; the request loop is the same for both.
         */
        final ServerSocket socket;
        /**
         * Request lines in arrival order across all connections; together with bodies, written
         * under the Server's lock.
         */
        final List<String> lines = new ArrayList<String>();
        final List<byte[]> bodies = new ArrayList<byte[]>();
        final String[] replies;
        /**
         * Counts accepted sockets; the keep-alive test expects 1 for two requests.
         */
        int connections;

        /** Answers the n-th request with the n-th reply, and every later one with the last. */
        Server(ServerSocket socket, String... replies) {
            // Starts serving at once; as a daemon thread it cannot keep the JVM alive after the
            // tests end.
            this.socket = socket;
            this.replies = replies;
            setDaemon(true);
            start();
        }

        Server(String... replies) throws IOException {
            // Port 0 gets a free port from the system, which port() reports.
            this(new ServerSocket(0), replies);
        }

        int port() {
            return socket.getLocalPort();
        }

        public void run() {
            try {
                while (true) {
                    Socket s = socket.accept();
                    connections++;
                    InputStream in = s.getInputStream();
                    String line;
                    // One socket can carry several requests: after each reply the loop reads the
                    // next request line, until the client closes or the reply asked to close.
                    while ((line = readLine(in)) != null) {
                        int length = 0;
                        // Headers run up to the first empty line; 15 is the length of
                        // "content-length:", so the rest of that header is the number.
                        for (String h; !"".equals(h = readLine(in));)
                            if (h.toLowerCase().startsWith("content-length:"))
                                length = Integer.parseInt(h.substring(15).trim());
                        byte[] body = new byte[length];
                        // read may return fewer bytes than asked, so the loop keeps reading until
                        // length bytes are in.
                        for (int n = 0; n < length; n += in.read(body, n, length - n))
                            ;
                        String reply;
                        synchronized (this) {
                            // The index is the count of earlier requests, capped at the last
                            // reply: with two replies, the first request gets replies[0] and the
                            // third gets replies[1].
                            reply = replies[Math.min(lines.size(), replies.length - 1)];
                            lines.add(line);
                            bodies.add(body);
                        }
                        s.getOutputStream().write(reply.getBytes("ISO-8859-1"));
                        s.getOutputStream().flush();
                        // A reply that asks to close ends this socket, and the loop returns to
                        // accept; otherwise the same socket waits for the next request.
                        if (reply.contains("Connection: close"))
                            break;
                    }
                    // Any IOException, such as a closed server socket, ends the thread silently.
                    s.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads byte by byte so no bytes after the line are taken from the stream; CR is dropped and
     * LF ends the line. It returns null only at end of stream with nothing read, so an empty line
     * is "".
     */
    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                sb.append((char) c);
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Content-Length uses body.length() in chars, which equals the byte count for the ASCII bodies
     * used here once written as ISO-8859-1.
     */
    static String reply(String status, String body, boolean close) {
        return status + "\r\nContent-Type: text/xml\r\nContent-Length: " + body.length() + "\r\n"
                + (close ? "Connection: close\r\n" : "") + "\r\n" + body;
    }

    /**
     * Reads the reply body's first line and closes the stream, which for the keep-alive test is
     * the point where the client is done with the socket.
     */
    static String firstLine(InputStream in) throws IOException {
        try {
            return readLine(in);
        } finally {
            in.close();
        }
    }

    /**
     * PASSWORD is set twice; the second value replaces the first and keeps its place, so the body
     * has "pw2" in the second position.
     */
    static AbstractRequestBase body() {
        AbstractRequestBase body = new AbstractRequestBase();
        body.setParameter("LOGIN_NAME", "u1");
        body.setParameter("PASSWORD", "pw");
        body.setLongParameter("SEQ", 0);
        body.setParameter("PASSWORD", "pw2");
        return body;
    }

    @Test
    void postsTheBodyAsRecordsAndReadsTheReply() throws Exception {
        Server server = new Server(reply("HTTP/1.1 200 OK", OK, true));
        InputStream in = new HttpConnection().connect("127.0.0.1", "" + server.port(),
                "/obs/obm5.2/file/NewFile.obc?u=u1", body(), null);
        assertEquals(OK, firstLine(in));

        // The request line carries the absolute URL, scheme and host included, not only the path.
        assertEquals("POST http://127.0.0.1:" + server.port() + "/obs/obm5.2/file/NewFile.obc?u=u1 HTTP/1.1",
                server.lines.get(0));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // Name and value pairs: B and Y open the body and E and Y close it, around the three
        // parameters in the order first set.
        String[] records = {"B", "Y", "LOGIN_NAME", "u1", "PASSWORD", "pw2", "SEQ", "0", "E", "Y"};
        // Each pair becomes 'P', the name's length from ByteUtils.intToBytes, the name, the
        // value's length, the value, then 'P' again.
        for (int i = 0; i < records.length; i += 2) {
            expected.write('P');
            expected.write(ByteUtils.intToBytes(records[i].length()));
            expected.write(records[i].getBytes("UTF-8"));
            expected.write(ByteUtils.intToBytes(records[i + 1].length()));
            expected.write(records[i + 1].getBytes("UTF-8"));
            expected.write('P');
        }
        byte[] sent = server.bodies.get(0);
        assertArrayEquals(expected.toByteArray(), sent);
        AbstractRequestBase back = new AbstractRequestBase();
        // readFrom parses the same bytes back, so the format written is one the class can also
        // read.
        back.readFrom(new ByteArrayInputStream(sent));
        assertEquals("pw2", back.getString("PASSWORD"));
    }

    @Test
    void aStatusOtherThan200FailsAfterTheSecondTry() throws Exception {
        // Every request gets the 500 reply, because the last reply is reused.
        Server server = new Server(reply("HTTP/1.1 500 Internal Server Error", "", true));
        try {
            new HttpConnection().connect("127.0.0.1", "" + server.port(), "/x.obc", body(), null);
            fail("a 500 reply was taken");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("Still Fail After Retry"), e.getMessage());
        }
        // Two requests reached the server, so a failed status is tried once more before the
        // IOException.
        assertEquals(2, server.lines.size());
    }

    @Test
    void aKeepAliveSocketIsUsedAgainOnceItsReplyIsRead() throws Exception {
        // With no "Connection: close" the server keeps the socket open for the next request.
        Server server = new Server(reply("HTTP/1.1 200 OK", OK, false));
        for (int i = 0; i < 2; i++)
            assertEquals(OK, firstLine(new HttpConnection().connect("127.0.0.1", "" + server.port(), "/x.obc",
                    body(), null)));
        assertEquals(2, server.lines.size());
        // Two HttpConnection objects made two requests over one accepted socket, so the first
        // socket was kept and reused once its reply was read and closed.
        assertEquals(1, server.connections);
    }

    @Test
    void getStreamSendsItsArgumentsInTheQuery() throws Exception {
        Server server = new Server(reply("HTTP/1.1 200 OK", "<OK/>", true));
        // The key and value go into the query with form encoding.
        HashMap args = new HashMap();
        args.put("RJOB", "a b&c");
        assertEquals("<OK/>", firstLine(new HttpConnection().getStream("127.0.0.1", "" + server.port(),
                "/obs/restore/obm5.2/endRestore.do", args)));
        // The space becomes "+" and the ampersand "%26", so the value cannot be split into a
        // second argument.
        assertEquals("GET http://127.0.0.1:" + server.port() + "/obs/restore/obm5.2/endRestore.do?RJOB=a+b%26c HTTP/1.1",
                server.lines.get(0));
    }

    @Test
    void throughAnHttpProxy() throws Exception {
        final Server target = new Server(reply("HTTP/1.1 200 OK", OK, true));
        // The proxy takes the absolute URL of the request line and passes the request on to it.
        final ServerSocket proxy = new ServerSocket(0);
        final List<String> seen = new ArrayList<String>();
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket client = proxy.accept();
                    InputStream in = client.getInputStream();
                    String line = readLine(in);
                    seen.add(line);
                    String url = line.split(" ")[1];
                    String hostPort = url.substring(7, url.indexOf('/', 7));
                    Socket out = new Socket("127.0.0.1", Integer.parseInt(hostPort.split(":")[1]));
                    OutputStream o = out.getOutputStream();
                    o.write((line + "\r\n").getBytes("ISO-8859-1"));
                    byte[] buf = new byte[8192];
                    // The relay does not parse headers, so it forwards client bytes until the
                    // client has been quiet for 500 ms; the timeout exception ends that loop.
                    client.setSoTimeout(500);
                    try {
                        for (int n; (n = in.read(buf)) > 0;)
                            o.write(buf, 0, n);
                    } catch (IOException timedOut) {
                    }
                    // The target's reply asks to close, so this copy ends when the target closes
                    // its side.
                    out.getInputStream().transferTo(client.getOutputStream());
                    client.close();
                    out.close();
                } catch (IOException ignored) {
                }
            }
        };
        t.setDaemon(true);
        t.start();
        InputStream in = new HttpProxyConnection("127.0.0.1", "" + proxy.getLocalPort(), "", "")
                .connect("127.0.0.1", "" + target.port(), "/obs/obm5.2/file/LogInfo.obc", body(), null);
        assertEquals(OK, firstLine(in));
        // The client sends the proxy an absolute-URL request line naming the target.
        assertEquals("POST http://127.0.0.1:" + target.port() + "/obs/obm5.2/file/LogInfo.obc HTTP/1.1", seen.get(0));
        // Exactly one request body reached the target.
        assertEquals(1, target.bodies.size());
        proxy.close();
    }

    @Test
    void overHttpsWithACertificateInTheTrustStore() throws Exception {
        File dir = Files.createTempDirectory("tls").toFile();
        File store = new File(dir, "server.jks");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-validity", "2", "-storetype", "JKS", "-keystore", store.getPath(), "-storepass", "secret1",
                "-keypass", "secret1").redirectErrorStream(true).start();
        // Output is drained before waitFor so the child cannot block on a full pipe.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        // The client trusts the server's own certificate through the trust store it is given.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());

        KeyStore ks = KeyStore.getInstance("JKS");
        FileInputStream fin = new FileInputStream(store);
        ks.load(fin, "secret1".toCharArray());
        fin.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "secret1".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and null randomness make the context use the defaults; only the key
        // managers serve the server's certificate.
        ssl.init(kmf.getKeyManagers(), null, null);
        // The same Server loop runs over the SSL server socket, reading decrypted requests.
        Server server = new Server(ssl.getServerSocketFactory().createServerSocket(0), reply("HTTP/1.1 200 OK", OK, true));

        InputStream in = new HttpsConnector().connect("127.0.0.1", "" + server.port(), "/obs/obm5.2/GetProfile.obc",
                body(), null);
        assertEquals(OK, firstLine(in));
        // Over HTTPS the request line still carries an absolute URL, now with the https scheme.
        assertEquals("POST https://127.0.0.1:" + server.port() + "/obs/obm5.2/GetProfile.obc HTTP/1.1",
                server.lines.get(0));
    }
}
