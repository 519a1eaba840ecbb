package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

/**
 * A backup request as the engine builds and sends it, and the Dispatcher's handling of each
 * reply, against a server the test opens on 127.0.0.1.
 */
class RequestTest {

    /**
     * Writes config.sys naming http and the test server's port before the context is built, so the
     * context's requests go to that server; the config folder is made first so save has somewhere
     * to write.
     */
    static AppContext context(File home, int port) throws Exception {
        File data = new File(home, "data");
        new File(data, "config").mkdirs();
        PropertyConfigFile config = new PropertyConfigFile(new File(data, "config/config.sys"));
        config.setProtocol("http");
        config.setHost("127.0.0.1:" + port);
        config.save();
        return new AppContext(home.getPath(), data.getPath());
    }

    static String ok(String body) {
        return TransportTest.reply("HTTP/1.1 200 OK", body, true);
    }

    @Test
    void aNewFileRequestPostsItsFilesAsNestedRecords(@TempDir File home) throws Exception {
        TransportTest.Server server = new TransportTest.Server(ok(TransportTest.OK));
        BackupBlockImpl request = new BackupBlockImpl("u1", "pw", "1234", "2024-01-02-03-04-05", 7,
                context(home, server.port()));
        MailFieldParamList file = new MailFieldParamList("/data/a.txt", "2024-01-02-03-04-05", 1000L, "0", "400", 1L,
                5L, "F", 0, "", "OS=Linux", "", 5L);
        file.appendData("hello".getBytes("UTF-8"), 0, 5);
        request.addFile(file);
        // openStream sends the request and returns the reply, whose first line must be the OK
        // body.
        assertEquals(TransportTest.OK, TransportTest.firstLine(request.openStream()));

        String line = server.lines.get(0);
        // The request line carries the absolute URL, the file service's NewFile path, the user,
        // and the set ID and sequence number given to the constructor.
        assertTrue(line.startsWith("POST http://127.0.0.1:" + server.port() + "/obs/obm5.2/file/NewFile.obc?u=u1&ver="),
                line);
        assertTrue(line.endsWith("&bset=1234&seq=7 HTTP/1.1"), line);
        AbstractRequestBase body = new AbstractRequestBase();
        body.readFrom(new ByteArrayInputStream(server.bodies.get(0)));
        assertEquals("pw", body.getString("PASSWORD"));
        assertEquals("2024-01-02-03-04-05", body.getString("BACKUP_JOB"));
        AbstractRequestBase first = new AbstractRequestBase();
        // FILE1's bytes decode as a nested record holding the name, the 1000L modification time as
        // text and the appended bytes as DATA.
        first.readFrom(new ByteArrayInputStream(body.findBytes("FILE1")));
        assertEquals("/data/a.txt", first.getString("FILE_NAME"));
        assertEquals("1000", first.getString("LAST_MODIFIED"));
        assertEquals("hello", first.getString("DATA"));
    }

    @Test
    void theDispatcherTakesEachReplyAsMeant(@TempDir File home) throws Exception {
        String refused = TransportTest.reply("HTTP/1.1 500 Internal Server Error", "", true);
        TransportTest.Server server = new TransportTest.Server(ok(TransportTest.OK),
                ok("<Reply><RETRY/></Reply>"), ok(TransportTest.OK),
                ok("<Err><X>Block refused</X></Err>"),
                refused, refused, ok(TransportTest.OK),
                ok("<Reply><QUOTA_EXCEEDED/></Reply>"));
        AppContext context = context(home, server.port());
        BackupSetEvent event = new BackupSetEvent();
        final List<String> seen = new ArrayList<String>();
        event.addListener(new AbstractLogListener() {
            public void doLogInfo(LogEvent e) {
                seen.add("info");
            }

            public void doLogError(LogEvent e) {
                seen.add("error " + e.getMsg());
            }

            public void onRetry(LogEvent e) {
                seen.add("retry");
            }

            public void onQuotaExceeded(LogEvent e) {
                seen.add("quota");
            }
        });
        // Capacity 10 holds all five blocks, which are queued before run starts on this thread.
        BoundedBlockingQueue queue = new BoundedBlockingQueue(10);
        for (int i = 1; i <= 5; i++)
            queue.put(new BackupBlockImpl("u1", "pw", "1234", "job", i, context));
        Dispatcher dispatcher = new Dispatcher(event, queue);
        // No cool-down between tries; the run ends once the quota is exceeded.
        Dispatcher.getSleeper(dispatcher).pause();
        // run executes on the test thread, so the asserts below see every request it made.
        dispatcher.run();

        // RETRY and a refused status send the block again; an error skips it; QUOTA_EXCEEDED stops.
        assertEquals(8, server.lines.size());
        // The quota error's text is taken from the BS_QUOTA_EXCEEDED resource, so the expectation
        // follows whatever those resources hold.
        assertEquals(Arrays.asList("info", "error Block refused", "retry",
                "error " + AppContext.getResources().getString("BS_QUOTA_EXCEEDED"), "quota"), seen);
    }
}
