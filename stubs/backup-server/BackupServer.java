/*
 * Stand-in for the backup server, the outside program the client backs up to, restores from
 * and keeps its profile on. It speaks what the client's code sends and reads back: one HTTP/1.1
 * request a connection (a POST whose body is the ParameterList40 records of the client's
 * AbstractRequestBase/ParameterItem, or a GET/POST form for the restore services), answered
 * "HTTP/1.1 200 OK" with a Content-Length and "Connection: close", errors included. It serves the
 * ".obc" backup services and the ".do" restore services by the last part of the path, whatever
 * comes before it, and keeps everything in BackupStore's data folder.
 *
 * Usage: java -cp stubs/backup-server/classes BackupServer [options] PORT DATA_DIR
 *   -user LOGIN PASSWORD QUOTA        add or replace a user (QUOTA in bytes, 0 = no quota)
 *   -keystore FILE -storepass PASS    serve HTTPS with the key in this key store (JKS or PKCS12)
 * It listens on 127.0.0.1 only. PORT 0 takes a free port; the port in use is written to
 * DATA_DIR/port once the server listens.
 */

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackupServer implements Runnable {

    static final String OK = "<Reply><OK/></Reply>";

    private final Socket socket;
    private final BackupStore store;

    BackupServer(Socket socket, BackupStore store) {
        this.socket = socket;
        this.store = store;
    }

    public static void main(String[] args) throws Exception {
        String keystore = null;
        String storepass = "";
        List<String> rest = new ArrayList<String>();
        List<String[]> users = new ArrayList<String[]>();
        for (int i = 0; i < args.length; i++) {
            if ("-keystore".equals(args[i]) && i + 1 < args.length) {
                keystore = args[++i];
            } else if ("-storepass".equals(args[i]) && i + 1 < args.length) {
                storepass = args[++i];
            } else if ("-user".equals(args[i]) && i + 3 < args.length) {
                users.add(new String[] { args[i + 1], args[i + 2], args[i + 3] });
                i += 3;
            } else {
                rest.add(args[i]);
            }
        }
        if (rest.size() != 2) {
            System.err.println("Usage: java BackupServer [-user LOGIN PASSWORD QUOTA]... "
                    + "[-keystore FILE -storepass PASS] PORT DATA_DIR");
            System.exit(2);
        }
        File dir = new File(rest.get(1));
        BackupStore store = new BackupStore(dir);
        for (int i = 0; i < users.size(); i++)
            store.putUser(users.get(i)[0], users.get(i)[1], users.get(i)[2]);

        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        int port = Integer.parseInt(rest.get(0));
        ServerSocket server;
        if (keystore != null) {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = new FileInputStream(keystore);
            try {
                ks.load(in, storepass.toCharArray());
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, storepass.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = ssl.getServerSocketFactory().createServerSocket(port, 50, loopback);
        } else {
            server = new ServerSocket(port, 50, loopback);
        }
        store.writePort(server.getLocalPort());
        System.out.println("Backup server stand-in on " + (keystore != null ? "https" : "http") + "://127.0.0.1:"
                + server.getLocalPort() + ", data in " + dir.getAbsolutePath());
        while (true) {
            Thread t = new Thread(new BackupServer(server.accept(), store));
            t.start();
        }
    }

    // HTTP ------------------------------------------------------------------------------------

    public void run() {
        try {
            socket.setSoTimeout(5 * 60 * 1000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = readLine(in);
            if (line == null || line.indexOf(' ') < 0)
                return;
            int length = 0;
            String header;
            while ((header = readLine(in)) != null && !"".equals(header)) {
                int colon = header.indexOf(':');
                if (colon > 0 && "Content-Length".equalsIgnoreCase(header.substring(0, colon).trim()))
                    length = Integer.parseInt(header.substring(colon + 1).trim());
            }
            byte[] body = new byte[length];
            for (int n = 0, r; n < length; n += r)
                if ((r = in.read(body, n, length - n)) < 0)
                    throw new IOException("Body ends after " + n + " of " + length + " bytes");
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            Reply reply;
            Request request = null;
            try {
                request = new Request(target, body);
                store.log(request.toString());
                reply = handle(request);
            } catch (Exception e) {
                reply = error(request, e.getMessage() != null ? e.getMessage() : e.toString());
            }
            reply.send(socket.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            if (c != '\r')
                sb.append((char) c);
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    /** A reply: a text head and, for restoreFile and GetChecksum, the data of a stored file. */
    static class Reply {
        byte[] head;
        File data;

        Reply(String head, File data) throws IOException {
            this.head = head.getBytes("UTF-8");
            this.data = data;
        }

        void send(OutputStream out) throws IOException {
            long length = head.length + (data == null ? 0 : data.length());
            String h = "HTTP/1.1 200 OK\r\nContent-Type: " + (data == null ? "text/xml; charset=UTF-8" : "application/octet-stream")
                    + "\r\nContent-Length: " + length + "\r\nConnection: close\r\n\r\n";
            out.write(h.getBytes("ISO-8859-1"));
            out.write(head);
            if (data != null) {
                InputStream in = new FileInputStream(data);
                try {
                    in.transferTo(out);
                } finally {
                    in.close();
                }
            }
            out.flush();
        }
    }

    private static Reply text(String s) throws IOException {
        return new Reply(s, null);
    }

    private static Reply error(Request r, String message) throws IOException {
        String err = "<Err><X>" + esc(message) + "</X></Err>";
        return text(r != null && "restoreFile.do".equals(r.service) ? "01" + err : err);
    }

    /** The service (last part of the path), the query and the parameters of one request. */
    static class Request {
        String service;
        String path;
        String query = "";
        Map<String, byte[]> params = new LinkedHashMap<String, byte[]>();
        List<Map<String, byte[]>> files = new ArrayList<Map<String, byte[]>>();

        Request(String target, byte[] body) throws IOException {
            if (target.startsWith("http://") || target.startsWith("https://")) {
                int slash = target.indexOf('/', target.indexOf("//") + 2);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int q = target.indexOf('?');
            if (q >= 0) {
                query = target.substring(q + 1);
                target = target.substring(0, q);
            }
            path = target;
            service = target.substring(target.lastIndexOf('/') + 1);
            readForm(query, params);
            if (body.length > 9 && body[0] == 'P' && readInt(body, 1) == 1 && body[5] == 'B')
                readRecords(body, params, files);
            else
                readForm(new String(body, "ISO-8859-1"), params);
        }

        String get(String name) throws IOException {
            return str(params, name, null);
        }

        /** service, query and the parameters (FILEn ones as FILEn.NAME) without DATA, tab-separated. */
        public String toString() {
            StringBuffer sb = new StringBuffer(service).append('\t').append(logText(query));
            try {
                logParams(sb, "", params);
                for (int i = 0; i < files.size(); i++)
                    logParams(sb, "FILE" + (i + 1) + ".", files.get(i));
            } catch (IOException e) {
                sb.append('\t').append(e);
            }
            return sb.toString();
        }
    }

    private static void readForm(String form, Map<String, byte[]> params) throws IOException {
        String[] pairs = form.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            if (eq > 0)
                params.put(decode(pairs[i].substring(0, eq)), decode(pairs[i].substring(eq + 1)).getBytes("UTF-8"));
        }
    }

    private static String decode(String s) throws IOException {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Reads the records 'P' len name len value 'P' up to the end; the B and E markers are dropped
     * and a FILEn record's value, itself a list of records, goes to files.
     */
    static void readRecords(byte[] b, Map<String, byte[]> params, List<Map<String, byte[]>> files) throws IOException {
        int i = 0;
        while (i < b.length) {
            if (b[i] != 'P')
                throw new IOException("Begin parameter ID is missing at byte " + i);
            int n = readInt(b, i + 1);
            String name = new String(b, i + 5, n, "UTF-8");
            i += 5 + n;
            int v = readInt(b, i);
            if (v < 0 || i + 4 + v >= b.length || b[i + 4 + v] != 'P')
                throw new IOException("End parameter ID of " + name + " is missing");
            byte[] value = Arrays.copyOfRange(b, i + 4, i + 4 + v);
            i += 4 + v + 1;
            if (files != null && name.matches("FILE[0-9]+")) {
                Map<String, byte[]> file = new LinkedHashMap<String, byte[]>();
                readRecords(value, file, null);
                files.add(file);
            } else if (!"B".equals(name) && !"E".equals(name)) {
                params.put(name, value);
            }
        }
    }

    private static int readInt(byte[] b, int i) {
        return ((b[i] & 0xff) << 24) | ((b[i + 1] & 0xff) << 16) | ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
    }

    static String str(Map<String, byte[]> m, String name, String dflt) throws IOException {
        byte[] v = m.get(name);
        return v == null ? dflt : new String(v, "UTF-8");
    }

    // services --------------------------------------------------------------------------------

    private Reply handle(Request r) throws Exception {
        String s = r.service;
        if ("CheckNewTrialEnable.obc".equals(s) || "NewTrial.obc".equals(s))
            return text("<Reply><FREE_TRIAL_NOT_ENABLED/></Reply>");
        boolean restore = s.endsWith(".do");
        String login = r.get(restore ? "LOGIN" : "LOGIN_NAME");
        if (login == null || !store.checkUser(login, r.get(restore ? "PWD" : "PASSWORD")))
            return error(r, "Invalid login name or password");
        String set = r.get(restore ? "BSET" : "BACKUP_SET");
        String job = r.get(restore ? "BJOB" : "BACKUP_JOB");

        if ("GetProfile.obc".equals(s))
            return text(new String(store.getProfile(login), "UTF-8"));
        if ("SetProfile.obc".equals(s)) {
            store.setProfile(login, r.params.get("OTHERS"));
            return text(OK);
        }
        if ("LogStartBackup.obc".equals(s)) {
            store.setJobValue(login, set, job, "START", Long.toString(System.currentTimeMillis()));
            return text(OK);
        }
        if ("EndBackup.obc".equals(s)) {
            store.setJobValue(login, set, job, "STATUS", r.get("OTHERS"));
            store.setJobValue(login, set, job, "END", Long.toString(System.currentTimeMillis()));
            return text(OK);
        }
        if ("LogInfo.obc".equals(s) || "LogWarn.obc".equals(s) || "LogError.obc".equals(s)) {
            store.appendJobLog(login, set, job, s.substring(3, s.indexOf('.')).toUpperCase(), r.get("OTHERS"));
            return text(OK);
        }
        if ("GetFileList.obc".equals(s))
            return encoded(r, fileList(login, set));
        if ("GetChecksumInfo.obc".equals(s) || "GetChecksum.obc".equals(s))
            return checksum(r, login, set, "GetChecksum.obc".equals(s));
        if ("PurgeBackupSet.obc".equals(s))
            return purge(r, login);
        if ("AddBackupSet.obc".equals(s)) {
            store.addSet(login, r.get("backupSetID"));
            return text(OK);
        }
        String kind = "DeletedFile.obc".equals(s) ? "DEL" : "MovedFile.obc".equals(s) ? "MOVE"
                : "CopyFile.obc".equals(s) ? "COPY" : "UpdatePermission.obc".equals(s) ? "PERM" : null;
        if (kind != null) {
            for (int i = 0; i < r.files.size(); i++)
                store.addEvent(login, set, str(r.files.get(i), "BACKUP_JOB", job), kind, r.files.get(i));
            return text(OK);
        }
        if ("listBackupJob.do".equals(s))
            return jobList(login, set);
        if ("listBackupFile.do".equals(s))
            return restoreList(r, login, set, job);
        if ("startRestore.do".equals(s))
            return startRestore(r, login, set, job);
        if ("restoreFile.do".equals(s))
            return restoreFile(r, login, set, job);
        if ("endRestore.do".equals(s)) {
            File f = store.restoreFile(login, r.get("RJOB"));
            if (!f.exists())
                return error(r, "No restore job " + r.get("RJOB"));
            Properties p = BackupStore.load(f);
            p.setProperty("END", Long.toString(System.currentTimeMillis()));
            BackupStore.save(p, f);
            return text("<OK/>");
        }
        if (!r.files.isEmpty()) // NewFile.obc, UpdatedFile.obc or another upload of FILEn records
            return upload(r, login, set, job);
        return error(r, "Unknown service " + s);
    }

    private Reply upload(Request r, String login, String set, String job) throws IOException {
        long more = 0;
        for (int i = 0; i < r.files.size(); i++)
            more += r.files.get(i).containsKey("DATA") ? r.files.get(i).get("DATA").length : 0;
        if (store.overQuota(login, more))
            return text("<Reply><QUOTA_EXCEEDED/></Reply>");
        for (int i = 0; i < r.files.size(); i++)
            store.upload(login, set, str(r.files.get(i), "BACKUP_JOB", job), r.files.get(i));
        return text(OK);
    }

    /** The current tree: nested D elements (N = full path) holding F elements (N = name). */
    private Reply fileList(String login, String set) throws IOException {
        BackupStore.State st = store.replay(login, set, null);
        BackupStore.addMissingFolders(st);
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT>");
        for (Iterator<BackupStore.Entry> i = st.entries.values().iterator(); i.hasNext();) {
            BackupStore.Entry en = i.next();
            String parent = BackupStore.parent(en.path);
            if (parent == null || !st.entries.containsKey(parent))
                tree(sb, st, en);
        }
        return text(sb.append("</ROOT>").toString());
    }

    private static void tree(StringBuffer sb, BackupStore.State st, BackupStore.Entry en) {
        if (!en.dir) {
            sb.append("<F");
            coded(sb, "E", "N", BackupStore.leaf(en.path));
            attr(sb, "T", en.time());
            attr(sb, "C", en.get("CHECKSUM"));
            attr(sb, "V", en.get("_JOB"));
            attr(sb, "S", size(en));
            deltaAttrs(sb, st, en);
            fileAttrs(sb, en, en.latest());
            sb.append("/>");
            return;
        }
        sb.append("<D");
        coded(sb, "E", "N", en.path);
        attr(sb, "T", en.time());
        attr(sb, "FPMIT", en.get("FPMIT"));
        attr(sb, "ETYPE", en.get("ETYPE"));
        sb.append(">");
        List<BackupStore.Entry> children = children(st, en.path);
        for (int i = 0; i < children.size(); i++)
            tree(sb, st, children.get(i));
        sb.append("</D>");
    }

    /** The entries right under a folder, or with dir "" the top ones. */
    private static List<BackupStore.Entry> children(BackupStore.State st, String dir) {
        List<BackupStore.Entry> l = new ArrayList<BackupStore.Entry>();
        Iterator<BackupStore.Entry> i = ("".equals(dir) ? st.entries : st.entries.tailMap(dir, false)).values().iterator();
        while (i.hasNext()) {
            BackupStore.Entry en = i.next();
            String parent = BackupStore.parent(en.path);
            if ("".equals(dir) ? parent == null || !st.entries.containsKey(parent) : dir.equals(parent))
                l.add(en);
            else if (!"".equals(dir) && !BackupStore.isUnder(en.path, dir))
                break;
        }
        return l;
    }

    /**
     * D, the deltas uploaded since the last full upload, and B, the buffer size (DBSIZE) of the
     * checksum made with that full upload, 0 when the server holds no checksum of the file: what
     * the client needs to make a delta.
     */
    private static void deltaAttrs(StringBuffer sb, BackupStore.State st, BackupStore.Entry en) {
        int deltas = 0;
        int i = en.versions.size() - 1;
        for (; i >= 0 && !"F".equals(en.versions.get(i).getProperty("TYPE")); i--)
            deltas++;
        String buffer = i < 0 ? "0" : en.versions.get(i).getProperty("DBSIZE", "0");
        List<Properties> sums = st.checksums.get(en.path);
        attr(sb, "D", Integer.toString(deltas));
        attr(sb, "B", sums == null || sums.isEmpty() || buffer.startsWith("-") || "".equals(buffer) ? "0" : buffer);
    }

    /**
     * The file list as the client's reader of it takes it: the file, MySQL, Oracle and other
     * sets' readers take it as it is; those of Lotus Domino and Notes sets (RemoteFileDownloader,
     * RemoteFileDownloader7) and the test upload's (BackupSetUploadTask, which asks right under
     * the base path, /obs/obmX/GetFileList.obc) read it through DecodingStream, so it goes to them
     * XOR-ed with a key that starts at 0xAA and grows by one each byte.
     */
    private static Reply encoded(Request r, Reply reply) {
        if (r.path.indexOf("/domino/") < 0 && r.path.indexOf("/notes/") < 0
                && !r.path.matches("/[^/]+/[^/]+/GetFileList\\.obc"))
            return reply;
        byte key = (byte) 0xAA;
        for (int i = 0; i < reply.head.length; i++, key++)
            reply.head[i] ^= key;
        return reply;
    }

    /** A file's size: OSIZE of a full upload, AOSIZE (the file's own size) of a delta. */
    private static String size(BackupStore.Entry en) {
        String type = en.get("TYPE");
        return en.dir ? "0" : "D".equals(type) || "I".equals(type) ? en.get("AOSIZE") : en.get("OSIZE");
    }

    private static void fileAttrs(StringBuffer sb, BackupStore.Entry en, Properties v) {
        attr(sb, "FPMIT", en.get("FPMIT"));
        attr(sb, "ETYPE", en.get("ETYPE"));
        if (v == null)
            return;
        attr(sb, "AOSIZE", v.getProperty("AOSIZE", "0"));
        String[] mail = { "MID", "MFROM", "MTO", "MSUB", "MRDATE", "MSDATE" };
        for (int i = 0; i < mail.length; i++) {
            String value = v.getProperty(mail[i], "");
            if (!"".equals(value) && i >= 1 && i <= 3)
                coded(sb, "E" + mail[i], mail[i], value);
            else if (!"".equals(value))
                attr(sb, mail[i], value);
        }
    }

    /** GetChecksumInfo: the job of the version to diff against; GetChecksum: its checksum data. */
    private Reply checksum(Request r, String login, String set, boolean data) throws IOException {
        String path = r.get("OTHERS");
        BackupStore.State st = store.replay(login, set, null);
        BackupStore.Entry en = st.entries.get(path);
        boolean last = "LAST".equals(r.get("CHECKSUM"));
        Properties target = null;
        for (int i = en == null ? -1 : en.versions.size() - 1; i >= 0 && target == null; i--)
            if (last || "F".equals(en.versions.get(i).getProperty("TYPE")))
                target = en.versions.get(i);
        List<Properties> sums = st.checksums.get(path);
        Properties sum = null;
        for (int i = sums == null || target == null ? -1 : sums.size() - 1; i >= 0 && sum == null; i--)
            if (sums.get(i).getProperty("_JOB").equals(target.getProperty("_JOB")))
                sum = sums.get(i);
        if (sum == null)
            return error(r, "No checksum of " + path);
        if (data)
            return new Reply("", store.dataOf(login, set, sum));
        return text("<?xml version=\"1.0\" encoding=\"UTF-8\"?><F J=\"" + esc(sum.getProperty("_JOB")) + "\"/>");
    }

    /** PurgeBackupSet.obc: backupSetID, else backupSetName (looked up in the profile), else all. */
    private Reply purge(Request r, String login) throws Exception {
        String id = r.get("backupSetID");
        String name = r.get("backupSetName");
        if (id == null && name != null) {
            id = store.findSetId(login, name);
            if (id == null)
                return error(r, "No backup set named " + name);
        }
        store.purge(login, id);
        return text(OK);
    }

    // restore ---------------------------------------------------------------------------------

    private Reply jobList(String login, String set) throws IOException {
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT><BACKUP_SET");
        attr(sb, "ID", set);
        sb.append(">");
        List<String> jobs = store.listJobs(login, set);
        for (int i = 0; i < jobs.size(); i++) {
            sb.append("<J");
            attr(sb, "N", jobs.get(i));
            sb.append("/>");
        }
        return text(sb.append("</BACKUP_SET></ROOT>").toString());
    }

    /** listBackupFile.do: one page of the entries under DIR at job BJOB, and their count. */
    private Reply restoreList(Request r, String login, String set, String job) throws IOException {
        BackupStore.State st = store.replay(login, set, job);
        BackupStore.addMissingFolders(st);
        String dir = r.get("DIR") == null ? "" : r.get("DIR");
        if (dir.length() > 1 && BackupStore.parent(dir) != null && dir.endsWith("" + BackupStore.separator(dir)))
            dir = dir.substring(0, dir.length() - 1);
        List<BackupStore.Entry> l = children(st, dir);
        int start = r.get("START_PT") == null ? 0 : Integer.parseInt(r.get("START_PT"));
        int amount = r.get("LIST_AMT") == null ? -1 : Integer.parseInt(r.get("LIST_AMT"));
        int end = amount < 0 ? l.size() : Math.min(l.size(), start + amount);
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT>");
        for (int i = start; i < end; i++) {
            BackupStore.Entry en = l.get(i);
            restoreRecord(sb, set, en, en.latest(), en.dir ? "T" : "F", true, null);
        }
        sb.append("<ITEM_COUNT");
        attr(sb, "COUNT", Integer.toString(l.size()));
        return text(sb.append("/></ROOT>").toString());
    }

    /**
     * One entry of a restore list. E is the cipher flags the upload was sent with (CRYPTO), J its
     * job, R where it is stored, Z the number of versions; D is "Y" for a folder in a listing. In
     * startRestore, DJOB and O are the job and the type of the version a delta rests on (base).
     */
    private static void restoreRecord(StringBuffer sb, String set, BackupStore.Entry en, Properties v, String type,
            boolean listing, Properties base) {
        sb.append("<F");
        coded(sb, "ENCRYPT", "N", en.path);
        attr(sb, "E", v == null ? "" : v.getProperty("CRYPTO", ""));
        attr(sb, "J", v == null ? "" : v.getProperty("_JOB"));
        attr(sb, "S", listing ? size(en) : v == null ? "0" : v.getProperty("OSIZE", "0"));
        attr(sb, "T", en.time());
        attr(sb, "FT", en.time());
        attr(sb, "C", v == null ? "" : v.getProperty("CHECKSUM", ""));
        attr(sb, "Y", type);
        attr(sb, "D", listing && en.dir ? "Y" : "N");
        attr(sb, "B", set);
        attr(sb, "R", v == null ? "" : v.getProperty("_REF", ""));
        attr(sb, "Z", Integer.toString(en.versions.size()));
        if (!listing) {
            attr(sb, "DJOB", base == null ? "" : base.getProperty("_JOB"));
            attr(sb, "O", base == null ? "" : base.getProperty("TYPE", "F"));
        }
        fileAttrs(sb, en, v);
        sb.append("/>");
    }

    /**
     * startRestore.do: the entries at BJOB under the S1..Sn paths and not under D1..Dm, a folder
     * before what it holds; a file's versions newest first, each the one the version before rests
     * on, down to its full upload (Y="F") last.
     */
    private Reply startRestore(Request r, String login, String set, String job) throws IOException {
        List<String> include = new ArrayList<String>();
        List<String> exclude = new ArrayList<String>();
        for (int i = 1; r.get("S" + i) != null; i++)
            include.add(selectionPath(r.get("S" + i)));
        for (int i = 1; r.get("D" + i) != null; i++)
            exclude.add(selectionPath(r.get("D" + i)));
        Properties rjob = new Properties();
        rjob.setProperty("BSET", set);
        rjob.setProperty("BJOB", job);
        rjob.setProperty("START", Long.toString(System.currentTimeMillis()));
        BackupStore.save(rjob, store.restoreFile(login, r.get("RJOB")));

        BackupStore.State st = store.replay(login, set, job);
        BackupStore.addMissingFolders(st);
        StringBuffer sb = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ROOT>");
        for (Iterator<BackupStore.Entry> i = st.entries.values().iterator(); i.hasNext();) {
            BackupStore.Entry en = i.next();
            if (!(include.isEmpty() || matches(en.path, include)) || matches(en.path, exclude))
                continue;
            if (en.dir) {
                restoreRecord(sb, set, en, en.latest(), "T", false, null);
                continue;
            }
            List<Properties> chain = BackupStore.chain(en);
            if (!"F".equals(chain.get(0).getProperty("TYPE"))) {
                sb.append("<ERROR");
                attr(sb, "N", en.path);
                attr(sb, "R", "NO_FULL_BACKUP");
                sb.append("/>");
                continue;
            }
            for (int j = chain.size() - 1; j >= 1; j--)
                restoreRecord(sb, set, en, chain.get(j), chain.get(j).getProperty("TYPE"), false, chain.get(j - 1));
            restoreRecord(sb, set, en, chain.get(0), "F", false, null);
        }
        return text(sb.append("</ROOT>").toString());
    }

    /**
     * The path a selection names: a path (Restore), or as the desktop program's restore tree
     * selects, the path followed by the job it is listed under (Current or a time) and its type.
     */
    private static String selectionPath(String s) {
        return s.replaceFirst("(Current|\\d{4}(-\\d\\d){5})[TFDI]$", "");
    }

    private static boolean matches(String path, List<String> paths) {
        for (int i = 0; i < paths.size(); i++)
            if (path.equals(paths.get(i)) || BackupStore.isUnder(path, paths.get(i)))
                return true;
        return false;
    }

    /**
     * restoreFile.do: "00" and the data of the upload of PATH of type TYPE made by job BJOB (else
     * DJOB, else the last one up to BJOB), or "01" and an Err element.
     */
    private Reply restoreFile(Request r, String login, String set, String job) throws IOException {
        String path = r.get("PATH");
        String type = r.get("TYPE") == null ? "F" : r.get("TYPE");
        List<Properties> history = store.replay(login, set, null).history.get(path);
        Properties found = null;
        String[] wanted = { job, r.get("DJOB") };
        for (int w = 0; w < wanted.length && found == null; w++)
            for (int i = history == null ? -1 : history.size() - 1; i >= 0 && found == null; i--)
                if (type.equals(history.get(i).getProperty("TYPE")) && history.get(i).getProperty("_JOB").equals(wanted[w]))
                    found = history.get(i);
        for (int i = history == null ? -1 : history.size() - 1; i >= 0 && found == null; i--)
            if (type.equals(history.get(i).getProperty("TYPE"))
                    && ("Current".equals(job) || job == null || history.get(i).getProperty("_JOB").compareTo(job) <= 0))
                found = history.get(i);
        if (found == null)
            return error(r, "No " + type + " upload of " + path + " in job " + job);
        File f = store.restoreFile(login, r.get("RJOB"));
        if (f.exists()) {
            Properties p = BackupStore.load(f);
            p.setProperty("FILES", Integer.toString(Integer.parseInt(p.getProperty("FILES", "0")) + 1));
            BackupStore.save(p, f);
        }
        return new Reply("00", store.dataOf(login, set, found));
    }

    // text ------------------------------------------------------------------------------------

    static String esc(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&')
                sb.append("&amp;");
            else if (c == '<')
                sb.append("&lt;");
            else if (c == '>')
                sb.append("&gt;");
            else if (c == '"')
                sb.append("&quot;");
            else if (c < 0x20)
                sb.append("&#").append((int) c).append(';');
            else
                sb.append(c);
        }
        return sb.toString();
    }

    private static void attr(StringBuffer sb, String name, String value) {
        if (value != null)
            sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
    }

    /** An attribute as text, or when XML cannot carry it, Base64 of its UTF-8 with flag="Y". */
    private static void coded(StringBuffer sb, String flag, String name, String value) {
        boolean plain = true;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 && c != '\t' && c != '\n' && c != '\r' || c >= 0xfffe || Character.isSurrogate(c))
                plain = false;
        }
        if (plain) {
            attr(sb, name, value);
        } else {
            attr(sb, flag, "Y");
            attr(sb, name, Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)));
        }
    }

    private static void logParams(StringBuffer sb, String prefix, Map<String, byte[]> params) throws IOException {
        for (Iterator<String> i = params.keySet().iterator(); i.hasNext();) {
            String name = i.next();
            if (!"DATA".equals(name))
                sb.append('\t').append(prefix).append(name).append('=').append(logText(str(params, name, "")));
        }
    }

    private static String logText(String s) {
        return s.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
    }
}
