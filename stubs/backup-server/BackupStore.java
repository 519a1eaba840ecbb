/*
 * Stand-in for the backup server's storage (part of the backup server stand-in, see
 * BackupServer.java): users, profiles, uploaded files, jobs, logs and restore jobs, all kept in
 * the data folder given on the command line.
 *
 *   users.txt                               one user a line: LOGIN PASSWORD QUOTA (bytes, 0 = none)
 *   requests.log                            one request a line (service, query, params, no DATA)
 *   port                                    the port the server listens on
 *   LOGIN/profile.xml                       the profile as SetProfile sent it
 *   LOGIN/restore/RJOB.properties           a restore job
 *   LOGIN/sets/BSET/counter                 the last event number of the set
 *   LOGIN/sets/BSET/JOB/job.properties      START, END, STATUS of a backup job
 *   LOGIN/sets/BSET/JOB/job.log             its INFO/WARN/ERROR lines
 *   LOGIN/sets/BSET/JOB/N.properties        event N: an upload (its FILEn fields), delete, move,
 *   LOGIN/sets/BSET/JOB/N.data                copy or permission change; N.data holds the
 *                                             upload's DATA, its chunks in order
 *
 * The state of a set at a job (or "Current") is found by replaying its events in order.
 */

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BackupStore {

    /** Orders paths by their parts, so that a folder comes just before what it holds. */
    static final Comparator<String> PATH_ORDER = new Comparator<String>() {
        public int compare(String a, String b) {
            return a.replace('/', '\0').replace('\\', '\0').compareTo(b.replace('/', '\0').replace('\\', '\0'));
        }
    };

    /** A file or folder in the state of a set: its versions (uploads) oldest first. */
    static class Entry {
        String path;
        boolean dir;
        List<Properties> versions = new ArrayList<Properties>();
        Map<String, String> changed = new HashMap<String, String>(); // from moves and permission changes

        Entry(String path, boolean dir) {
            this.path = path;
            this.dir = dir;
        }

        Properties latest() {
            return versions.isEmpty() ? null : versions.get(versions.size() - 1);
        }

        String get(String name) {
            if (changed.containsKey(name))
                return changed.get(name);
            Properties p = latest();
            return p == null ? "" : p.getProperty(name, "");
        }

        /** The LAST_MODIFIED time in ms; 0 for a folder that was never uploaded. */
        String time() {
            return "".equals(get("LAST_MODIFIED")) ? "0" : get("LAST_MODIFIED");
        }
    }

    /** The state of a set: its entries, the checksum uploads and every version a path has had. */
    static class State {
        TreeMap<String, Entry> entries = new TreeMap<String, Entry>(PATH_ORDER);
        Map<String, List<Properties>> checksums = new HashMap<String, List<Properties>>();
        Map<String, List<Properties>> history = new HashMap<String, List<Properties>>();
    }

    private final File dir;
    private final Map<String, Integer> openUploads = new HashMap<String, Integer>();

    BackupStore(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    // users -----------------------------------------------------------------------------------

    /** Returns {login, password, quota}, or null. users.txt is read on each call. */
    synchronized String[] findUser(String login) throws IOException {
        File f = new File(dir, "users.txt");
        if (login == null || !f.exists())
            return null;
        BufferedReader r = new BufferedReader(new FileReader(f));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                String[] u = line.trim().split("\\s+");
                if (u.length >= 2 && !u[0].startsWith("#") && u[0].equals(login))
                    return new String[] { u[0], u[1], u.length > 2 ? u[2] : "0" };
            }
            return null;
        } finally {
            r.close();
        }
    }

    boolean checkUser(String login, String password) throws IOException {
        String[] u = findUser(login);
        return u != null && u[1].equals(password);
    }

    /** Adds the user, or replaces the line of a user with that login. */
    synchronized void putUser(String login, String password, String quota) throws IOException {
        safe(login);
        Long.parseLong(quota);
        File f = new File(dir, "users.txt");
        StringBuffer sb = new StringBuffer();
        if (f.exists()) {
            BufferedReader r = new BufferedReader(new FileReader(f));
            try {
                String line;
                while ((line = r.readLine()) != null) {
                    if (!line.trim().split("\\s+")[0].equals(login))
                        sb.append(line).append('\n');
                }
            } finally {
                r.close();
            }
        }
        sb.append(login).append(' ').append(password).append(' ').append(quota).append('\n');
        write(f, sb.toString().getBytes("UTF-8"));
    }

    /** True when this many more bytes would take the user past the quota. */
    synchronized boolean overQuota(String login, long more) throws IOException {
        long quota = Long.parseLong(findUser(login)[2]);
        return quota > 0 && used(new File(userDir(login), "sets")) + more > quota;
    }

    private static long used(File f) {
        if (f.isFile())
            return f.getName().endsWith(".data") ? f.length() : 0;
        long n = 0;
        File[] fs = f.listFiles();
        for (int i = 0; fs != null && i < fs.length; i++)
            n += used(fs[i]);
        return n;
    }

    // profile ---------------------------------------------------------------------------------

    /** The stored profile, or for a user who never saved one a profile without backup sets. */
    synchronized byte[] getProfile(String login) throws IOException {
        File f = new File(userDir(login), "profile.xml");
        if (f.exists())
            return read(f);
        String[] u = findUser(login);
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Profile LoginName=\"" + BackupServer.esc(u[0])
                + "\" Password=\"" + BackupServer.esc(u[1]) + "\" Quota=\"" + u[2] + "\"/>").getBytes("UTF-8");
    }

    /** Stores the profile as sent; a Password in it becomes the user's password. */
    synchronized void setProfile(String login, byte[] xml) throws Exception {
        Element root = parse(xml);
        String password = root.getAttribute("Password");
        for (Node c = root.getFirstChild(); "".equals(password) && c != null; c = c.getNextSibling())
            if (c instanceof Element && "Password".equals(c.getNodeName()))
                password = c.getTextContent().trim();
        write(new File(userDir(login), "profile.xml"), xml);
        if (!"".equals(password)) {
            String[] u = findUser(login);
            putUser(login, password, u[2]);
        }
    }

    /** The ID of the set a stored profile names so: an element holding both name and ID. */
    synchronized String findSetId(String login, String name) throws Exception {
        File f = new File(userDir(login), "profile.xml");
        String[] ids = new File(userDir(login), "sets").list();
        if (!f.exists() || ids == null)
            return null;
        NodeList all = parse(read(f)).getOwnerDocument().getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) {
            List<String> values = new ArrayList<String>();
            Element e = (Element) all.item(i);
            for (int j = 0; j < e.getAttributes().getLength(); j++)
                values.add(e.getAttributes().item(j).getNodeValue());
            for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
                if (c instanceof Element)
                    values.add(c.getTextContent().trim());
            for (int j = 0; values.contains(name) && j < ids.length; j++)
                if (values.contains(ids[j]))
                    return ids[j];
        }
        return null;
    }

    private static Element parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
    }

    // backup jobs -----------------------------------------------------------------------------

    synchronized void setJobValue(String login, String set, String job, String name, String value) throws IOException {
        File f = new File(jobDir(login, set, job), "job.properties");
        Properties p = f.exists() ? load(f) : new Properties();
        p.setProperty(name, value);
        save(p, f);
    }

    synchronized void appendJobLog(String login, String set, String job, String level, String message) throws IOException {
        OutputStream out = new FileOutputStream(new File(jobDir(login, set, job), "job.log"), true);
        try {
            out.write((level + "\t" + System.currentTimeMillis() + "\t" + message + "\n").getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** The jobs of a set, newest first. */
    synchronized List<String> listJobs(String login, String set) {
        List<String> jobs = new ArrayList<String>();
        File[] fs = setDir(login, set).listFiles();
        for (int i = 0; fs != null && i < fs.length; i++)
            if (fs[i].isDirectory())
                jobs.add(fs[i].getName());
        Collections.sort(jobs, Collections.reverseOrder());
        return jobs;
    }

    /** Deletes what is stored of one set, or with set null of all the user's sets. */
    /** AddBackupSet.obc: the set is there, empty, until something is uploaded to it. */
    synchronized void addSet(String login, String set) {
        setDir(login, set).mkdirs();
    }

    synchronized void purge(String login, String set) {
        delete(set == null ? new File(userDir(login), "sets") : setDir(login, set));
    }

    // uploads and other events ----------------------------------------------------------------

    /**
     * Stores one upload or chunk (the fields of a FILEn record). Chunk 1 starts a new version;
     * chunk k (SEQ) appends to the version whose last chunk was k-1.
     */
    synchronized void upload(String login, String set, String job, Map<String, byte[]> file) throws IOException {
        String path = BackupServer.str(file, "FILE_NAME", "");
        String type = BackupServer.str(file, "TYPE", "F");
        long seq = Long.parseLong(BackupServer.str(file, "SEQ", "1"));
        byte[] data = file.get("DATA");
        String key = login + "\n" + set + "\n" + job + "\n" + path + "\n" + type;
        if (seq <= 1) {
            Properties p = addEvent(login, set, job, "ADD", file);
            int n = Integer.parseInt(p.getProperty("_N"));
            write(new File(jobDir(login, set, job), n + ".data"), data == null ? new byte[0] : data);
            p.setProperty("_REF", job + "/" + n + ".data");
            p.setProperty("_CHUNKS", "1");
            save(p, new File(jobDir(login, set, job), n + ".properties"));
            openUploads.put(key, Integer.valueOf(n));
            return;
        }
        Integer n = openUploads.get(key);
        File meta = new File(jobDir(login, set, job), n + ".properties");
        Properties p = n == null ? null : load(meta);
        if (p == null || Long.parseLong(p.getProperty("_CHUNKS")) != seq - 1)
            throw new IOException("Chunk " + seq + " of " + path + " is out of order");
        OutputStream out = new FileOutputStream(new File(jobDir(login, set, job), n + ".data"), true);
        try {
            if (data != null)
                out.write(data);
        } finally {
            out.close();
        }
        putFields(p, file);
        p.setProperty("_CHUNKS", Long.toString(seq));
        save(p, meta);
    }

    /** Stores an event (KIND ADD, DEL, MOVE, COPY or PERM) with the fields of its FILEn record. */
    synchronized Properties addEvent(String login, String set, String job, String kind, Map<String, byte[]> file)
            throws IOException {
        File counter = new File(setDir(login, set), "counter");
        File jobDir = jobDir(login, set, job);
        int n = counter.exists() ? Integer.parseInt(new String(read(counter), "UTF-8").trim()) + 1 : 1;
        write(counter, Integer.toString(n).getBytes("UTF-8"));
        Properties p = new Properties();
        putFields(p, file);
        p.setProperty("_KIND", kind);
        p.setProperty("_N", Integer.toString(n));
        p.setProperty("_JOB", job);
        p.setProperty("_TIME", Long.toString(System.currentTimeMillis()));
        save(p, new File(jobDir, n + ".properties"));
        return p;
    }

    private static void putFields(Properties p, Map<String, byte[]> file) throws IOException {
        for (Iterator<String> i = file.keySet().iterator(); i.hasNext();) {
            String name = i.next();
            if (!"DATA".equals(name))
                p.setProperty(name, new String(file.get(name), "UTF-8"));
        }
    }

    /** The data file of an upload. */
    File dataOf(String login, String set, Properties version) {
        return new File(setDir(login, set), version.getProperty("_REF"));
    }

    // state -----------------------------------------------------------------------------------

    /** Replays the events of a set up to and including a job ("Current" or null: all). */
    synchronized State replay(String login, String set, String upTo) throws IOException {
        List<Properties> events = new ArrayList<Properties>();
        File[] jobs = setDir(login, set).listFiles();
        for (int i = 0; jobs != null && i < jobs.length; i++) {
            File[] fs = jobs[i].listFiles();
            for (int j = 0; fs != null && j < fs.length; j++)
                if (fs[j].getName().matches("[0-9]+\\.properties"))
                    events.add(load(fs[j]));
        }
        Collections.sort(events, new Comparator<Properties>() {
            public int compare(Properties a, Properties b) {
                return Integer.parseInt(a.getProperty("_N")) - Integer.parseInt(b.getProperty("_N"));
            }
        });
        State st = new State();
        for (int i = 0; i < events.size(); i++) {
            Properties e = events.get(i);
            if (upTo != null && !"Current".equals(upTo) && e.getProperty("_JOB").compareTo(upTo) > 0)
                continue;
            apply(st, e);
        }
        return st;
    }

    private static void apply(State st, Properties e) {
        String kind = e.getProperty("_KIND");
        String path = e.getProperty("FILE_NAME", "");
        if ("ADD".equals(kind)) {
            String type = e.getProperty("TYPE", "F");
            if ("C".equals(type) || "CD".equals(type)) {
                list(st.checksums, path).add(e);
                return;
            }
            Entry en = st.entries.get(path);
            if (en == null || en.dir != "T".equals(type)) {
                en = new Entry(path, "T".equals(type));
                st.entries.put(path, en);
            }
            en.versions.add(e);
            en.changed.clear();
            list(st.history, path).add(e);
        } else if ("DEL".equals(kind)) {
            removeTree(st, path);
        } else if ("MOVE".equals(kind) || "COPY".equals(kind)) {
            String from = e.getProperty("FROM_FILE", "");
            String to = e.getProperty("TO_FILE", "");
            List<Entry> moved = "MOVE".equals(kind) ? removeTree(st, from) : subTree(st, from);
            for (int i = 0; i < moved.size(); i++) {
                Entry old = moved.get(i);
                Entry en = new Entry(to + old.path.substring(from.length()), old.dir);
                en.versions.addAll(old.versions);
                en.changed.putAll(old.changed);
                if (old.path.equals(from) && "MOVE".equals(kind)) {
                    String[] names = { "LAST_MODIFIED", "FPMIT", "ETYPE", "AOSIZE" };
                    for (int j = 0; j < names.length; j++)
                        if (e.getProperty(names[j]) != null)
                            en.changed.put(names[j], e.getProperty(names[j]));
                }
                st.entries.put(en.path, en);
                list(st.history, en.path).addAll(en.versions);
                if (st.checksums.containsKey(old.path))
                    list(st.checksums, en.path).addAll(st.checksums.get(old.path));
            }
        } else if ("PERM".equals(kind)) {
            Entry en = st.entries.get(path);
            if (en != null) {
                en.changed.put("FPMIT", e.getProperty("FPMIT", ""));
                en.changed.put("ETYPE", e.getProperty("ETYPE", ""));
            }
        }
    }

    private static List<Properties> list(Map<String, List<Properties>> m, String path) {
        List<Properties> l = m.get(path);
        if (l == null) {
            l = new ArrayList<Properties>();
            m.put(path, l);
        }
        return l;
    }

    private static List<Entry> subTree(State st, String path) {
        List<Entry> l = new ArrayList<Entry>();
        for (Iterator<Entry> i = st.entries.values().iterator(); i.hasNext();) {
            Entry en = i.next();
            if (en.path.equals(path) || isUnder(en.path, path))
                l.add(en);
        }
        return l;
    }

    private static List<Entry> removeTree(State st, String path) {
        List<Entry> l = subTree(st, path);
        for (int i = 0; i < l.size(); i++) {
            st.entries.remove(l.get(i).path);
            st.checksums.remove(l.get(i).path);
        }
        return l;
    }

    /** Adds a folder entry for the parent of each file whose folder was never uploaded. */
    static void addMissingFolders(State st) {
        List<Entry> files = new ArrayList<Entry>(st.entries.values());
        for (int i = 0; i < files.size(); i++) {
            String parent = parent(files.get(i).path);
            if (!files.get(i).dir && parent != null && !st.entries.containsKey(parent))
                st.entries.put(parent, new Entry(parent, true));
        }
    }

    /**
     * The versions a restore of this entry needs, oldest first: the last full upload and the
     * deltas on it (a differential delta rests on the full upload of its P_BJOB, an incremental
     * one on whatever version P_BJOB made).
     */
    static List<Properties> chain(Entry en) {
        LinkedList<Properties> out = new LinkedList<Properties>();
        int i = en.versions.size() - 1;
        while (i >= 0) {
            Properties v = en.versions.get(i);
            out.addFirst(v);
            String type = v.getProperty("TYPE", "F");
            if (!"D".equals(type) && !"I".equals(type))
                break;
            String base = v.getProperty("P_BJOB", "");
            int j = i - 1;
            while (j >= 0 && !(base.equals(en.versions.get(j).getProperty("_JOB"))
                    && ("I".equals(type) || "F".equals(en.versions.get(j).getProperty("TYPE")))))
                j--;
            i = j;
        }
        return out;
    }

    // paths -----------------------------------------------------------------------------------

    static char separator(String path) {
        return path.indexOf('/') < 0 && path.indexOf('\\') >= 0 ? '\\' : '/';
    }

    /** "/a/b" gives "/a", "/a" gives "/", "C:\a" gives "C:\"; a root has none. */
    static String parent(String path) {
        char sep = separator(path);
        String p = path.length() > 1 && path.charAt(path.length() - 1) == sep ? path.substring(0, path.length() - 1) : path;
        int i = p.lastIndexOf(sep);
        if (i < 0 || p.length() == 1)
            return null;
        return i == 0 || p.charAt(i - 1) == ':' ? p.substring(0, i + 1) : p.substring(0, i);
    }

    static boolean isUnder(String path, String dir) {
        char sep = separator(dir);
        return path.length() > dir.length() && path.startsWith(dir)
                && (dir.charAt(dir.length() - 1) == sep || path.charAt(dir.length()) == sep);
    }

    static String leaf(String path) {
        String parent = parent(path);
        if (parent == null)
            return path;
        return path.substring(parent.length() + (parent.charAt(parent.length() - 1) == separator(path) ? 0 : 1));
    }

    // files -----------------------------------------------------------------------------------

    /** A login, set or job is a folder name here, so it may hold no path. */
    static String safe(String name) {
        if (name == null || "".equals(name) || name.startsWith(".") || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)
            throw new IllegalArgumentException("Invalid name '" + name + "'");
        return name;
    }

    File userDir(String login) {
        return new File(dir, safe(login));
    }

    File setDir(String login, String set) {
        return new File(new File(userDir(login), "sets"), safe(set));
    }

    File jobDir(String login, String set, String job) {
        File f = new File(setDir(login, set), safe(job));
        f.mkdirs();
        return f;
    }

    File restoreFile(String login, String rjob) {
        File f = new File(new File(userDir(login), "restore"), safe(rjob) + ".properties");
        f.getParentFile().mkdirs();
        return f;
    }

    synchronized void log(String line) throws IOException {
        Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "requests.log"), true), "UTF-8");
        try {
            w.write(line + "\n");
        } finally {
            w.close();
        }
    }

    void writePort(int port) throws IOException {
        File tmp = new File(dir, "port.tmp");
        write(tmp, Integer.toString(port).getBytes("UTF-8"));
        tmp.renameTo(new File(dir, "port"));
    }

    static Properties load(File f) throws IOException {
        Properties p = new Properties();
        InputStream in = new FileInputStream(f);
        try {
            p.load(in);
        } finally {
            in.close();
        }
        return p;
    }

    static void save(Properties p, File f) throws IOException {
        OutputStream out = new FileOutputStream(f);
        try {
            p.store(out, null);
        } finally {
            out.close();
        }
    }

    static byte[] read(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    static void write(File f, byte[] data) throws IOException {
        f.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void delete(File f) {
        File[] fs = f.listFiles();
        for (int i = 0; fs != null && i < fs.length; i++)
            delete(fs[i]);
        f.delete();
    }
}
