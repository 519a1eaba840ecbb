package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipInputStream;

import javax.crypto.CipherInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A file backup set run by RunBackupSet as its user runs it, on folders the test makes, with
 * config.sys and Profile.sys written by the program's own classes, against the backup server
 * stand-in.
 */
class FileBackupTest {

    /** A user of the stand-in and a setting home with one file set, "Documents", over src. */
    static class Home {
        /**
         * src is the folder the set backs up, obm is passed as OBM_HOME, and data is the setting
         * home that holds config, ipc and log.
         */
        final File src, obm, data;
        final String login;
        final BackupSet set;
        final Profile2 profile;

        /**
         * The quota goes as the third field of the users.txt line; the tests pass 0 or 1000.
         */
        Home(File dir, String login, long quota) throws Exception {
            String port = System.getenv("BACKUP_SERVER_PORT");
            // With no port the test is skipped rather than failed.
            assumeTrue(port != null, "needs the server stand-in");
            // The writer appends, so lines other tests added to users.txt stay.
            FileWriter users = new FileWriter(new File(System.getenv("BACKUP_SERVER_DATA"), "users.txt"), true);
            users.write(login + " pw " + quota + "\n");
            users.close();
            this.login = login;
            src = new File(dir, "src");
            obm = new File(dir, "obm");
            data = new File(dir, "data");
            src.mkdirs();
            obm.mkdirs();
            new File(data, "config").mkdirs();
            PropertyConfigFile config = new PropertyConfigFile(new File(data, "config/config.sys"));
            config.setProtocol("http");
            config.setHost("127.0.0.1:" + port);
            config.setId(login);
            config.setPassword("pw");
            config.save();
            AppContext context = new AppContext(obm.getPath(), data.getPath());
            profile = new Profile2(context);
            profile.setName(login);
            profile.setDescription("pw");
            set = new BackupSet(context);
            set.setBackupSetId("1001");
            set.setName("Documents");
            set.setApplicationType("FILE");
            set.getSelectedPaths().add(src.getPath());
            // The set and profile stay in memory until save writes Profile.sys.
            profile.getBackupSets().add(set);
        }

        /** Profile.sys; the server's profile grants in-file delta where the account has it. */
        void save(boolean deltaLicence) throws Exception {
            File file = new AppContext(obm.getPath(), data.getPath()).getProfileFile();
            // The replace only acts if toXml emits DeltaLicense="false" exactly; otherwise the XML
            // is written unchanged.
            String xml = profile.toXml().replace("DeltaLicense=\"false\"", "DeltaLicense=\"" + deltaLicence + "\"");
            FileOutputStream out = new FileOutputStream(file);
            out.write(xml.getBytes("UTF-8"));
            out.close();
        }

        File write(String path, byte[] content) throws Exception {
            File f = new File(src, path);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), content);
            return f;
        }

        /** Runs the set as its user does: RunBackupSet OBM_HOME 1001 "" SETTING_HOME DELTA-TYPE (the set by its ID). */
        void run(String deltaType) throws Exception {
            // RunBackupSet runs inside this JVM, so its effects on disk and on the server are
            // visible as soon as main returns.
            RunBackupSet.main(new String[] {obm.getPath(), "1001", "", data.getPath(), deltaType});
            // as the program's process ends only then: the run's watch thread removes its flag
            File running = new File(data, "ipc/BackupSet/1001/running");
            // The wait is at most 100 × 50 ms, so 5 s; if the flag is still there the loop just
            // ends and the test's later asserts show it.
            for (int i = 0; i < 100 && running.exists(); i++) {
                Thread.sleep(50);
            }
        }

        /** This user's requests to the stand-in, a line each. */
        List<String> requests() throws Exception {
            List<String> mine = new ArrayList<String>();
            List<String> all = Files.readAllLines(new File(System.getenv("BACKUP_SERVER_DATA"), "requests.log").toPath());
            for (int i = 0; i < all.size(); i++) {
                // The tabs on both sides make the login match a whole field, so filejob1 does not
                // take filejob10's lines, but a LOGIN_NAME field at the line's end would not
                // match.
                if (all.get(i).contains("\tLOGIN_NAME=" + login + "\t")) {
                    mine.add(all.get(i));
                }
            }
            return mine;
        }

        /** The newest run's log. */
        String log() throws Exception {
            File[] logs = new File(data, "log/BackupSet/1001").listFiles();
            // If the log folder has no files this throws, and if it is missing listFiles returns
            // null.
            File newest = logs[0];
            for (int i = 1; i < logs.length; i++) {
                // The newest is the file whose name sorts last as a string, so this rests on log
                // names sorting by time.
                if (logs[i].getName().compareTo(newest.getName()) > 0) {
                    newest = logs[i];
                }
            }
            return new String(Files.readAllBytes(newest.toPath()), "UTF-8");
        }

        /** The stored upload (its fields and DATA) of TYPE type of a path. */
        Properties stored(String path, String type) throws Exception {
            File[] jobs = new File(System.getenv("BACKUP_SERVER_DATA"), login + "/sets/1001").listFiles();
            for (int j = 0; j < jobs.length; j++) {
                File[] events = jobs[j].listFiles();
                for (int i = 0; events != null && i < events.length; i++) {
                    // Only N.properties files are read; each names its payload N.data by the same
                    // number.
                    if (!events[i].getName().matches("[0-9]+\\.properties")) {
                        continue;
                    }
                    Properties p = new Properties();
                    InputStream in = new FileInputStream(events[i]);
                    p.load(in);
                    in.close();
                    if (path.equals(p.getProperty("FILE_NAME")) && type.equals(p.getProperty("TYPE"))) {
                        // DATA is stored as a byte[], so callers read it with get and a cast, as
                        // getProperty returns null for a value that is not a String.
                        p.put("DATA", Files.readAllBytes(new File(jobs[j], events[i].getName().replace(".properties", ".data")).toPath()));
                        return p;
                    }
                }
            }
            // null when no upload of that path and type is found in any job folder.
            return null;
        }
    }

    /** The FILE_NAME and TYPE of each file record of the requests to a service. */
    static List<String> files(List<String> requests, String service) {
        List<String> files = new ArrayList<String>();
        for (int i = 0; i < requests.size(); i++) {
            // A request line is the service name, then tab-separated key=value fields.
            String[] fields = requests.get(i).split("\t");
            if (!fields[0].equals(service)) {
                continue;
            }
            for (int f = 1; f < fields.length; f++) {
                // Both FILE_NAME and FROM_FILE fields start a record; the prefix kept is like
                // "FILE3.", up to and including the dot.
                if (fields[f].matches("FILE[0-9]+\\.(FILE_NAME|FROM_FILE)=.*")) {
                    String record = fields[f].substring(0, fields[f].indexOf('.') + 1);
                    String type = "";
                    // The TYPE is searched from this field onward, and the last match wins. For
                    // example, FILE3.FILE_NAME=/s/a.txt followed later by FILE3.TYPE=F gives
                    // "/s/a.txt F"; with no TYPE the bare path is added.
                    for (int t = f; t < fields.length; t++) {
                        if (fields[t].startsWith(record + "TYPE=")) {
                            type = " " + fields[t].substring(fields[t].indexOf('=') + 1);
                        }
                    }
                    files.add(fields[f].substring(fields[f].indexOf('=') + 1) + type);
                }
            }
        }
        return files;
    }

    static String status(List<String> requests) {
        String last = "";
        for (int i = 0; i < requests.size(); i++) {
            // The last EndBackup.obc line wins, and 8 is the length of "\tOTHERS=", so the rest of
            // the line after that field name is taken; with no such line the result is empty.
            if (requests.get(i).startsWith("EndBackup.obc\t")) {
                last = requests.get(i).substring(requests.get(i).indexOf("\tOTHERS=") + 8);
            }
        }
        return last;
    }

    @Test
    void aFirstRunUploadsEveryFileAndASecondOnlyWhatChanged(@TempDir File dir) throws Exception {
        Home home = new Home(dir, "filejob1", 0);
        home.set.setMaxFileSize(1000);
        home.set.setDateCode("I");
        home.set.setEnabledFlag("Y");
        // With delta granted, the 200000-byte file is expected both as an F record and as a C
        // record below.
        home.save(true);
        PropertyConfigFile config = new PropertyConfigFile(new File(home.data, "config/config.sys"));
        // Loading first keeps the host and login that Home saved when the key settings are added
        // and saved again.
        config.load();
        config.setBackupSetting("1001", new BackupSetInfo("my key", "AES", "CBC", "PKCS7Padding"));
        config.save();
        byte[] big = new byte[200000];
        new Random(1).nextBytes(big);
        String a = home.write("a.txt", "first".getBytes("UTF-8")).getPath();
        String bigPath = home.write("big.bin", big).getPath();
        String old = home.write("old.txt", "old".getBytes("UTF-8")).getPath();
        String moved = home.write("sub/moved.txt", "moved".getBytes("UTF-8")).getPath();
        // a link to a folder beside the source whose name starts the link's path is followed
        File beside = new File(dir, "sr");
        beside.mkdirs();
        Files.write(new File(beside, "c.txt").toPath(), "c".getBytes("UTF-8"));
        Files.createSymbolicLink(new File(home.src, "lnk").toPath(), beside.toPath());

        home.run("");
        List<String> first = home.requests();
        List<String> uploads = files(first, "NewFile.obc");
        assertTrue(uploads.contains(a + " F") && uploads.contains(old + " F") && uploads.contains(moved + " F"), uploads.toString());
        assertTrue(uploads.contains(bigPath + " F") && uploads.contains(bigPath + " C"), uploads.toString());
        assertTrue(uploads.contains(new File(home.src, "lnk/c.txt").getPath() + " F"), uploads.toString());
        assertEquals("BS_STOP_SUCCESS", status(first));
        // encrypted with the set's key, and the key and the flags sent with it decrypt it
        Properties stored = home.stored(a, "F");
        CipherSpec spec = new CipherSpec();
        spec.setKey("my key");
        spec.decodeFlags(stored.getProperty("CRYPTO"));
        InputStream in = new CipherInputStream(new java.io.ByteArrayInputStream((byte[]) stored.get("DATA")), spec.getCipher());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        in.transferTo(plain);
        assertEquals("first", plain.toString("UTF-8"));
        // ISO-8859-1 maps each byte to one char, so this checks that the raw stored bytes do not
        // hold the plaintext.
        assertFalse(new String((byte[]) stored.get("DATA"), "ISO-8859-1").contains("first"));

        // More than a second passes so the files changed below get modification times that differ
        // from those of the first run.
        Thread.sleep(1100);
        RandomAccessFile changed = new RandomAccessFile(bigPath, "rw");
        // The write overwrites 21 bytes at offset 100000, so big.bin keeps its length and only its
        // content and time change.
        changed.seek(100000);
        changed.write("changed in the middle".getBytes("UTF-8"));
        changed.close();
        home.write("a.txt", "second".getBytes("UTF-8"));
        new File(old).delete();
        File to = new File(home.src, "sub2/moved.txt");
        to.getParentFile().mkdirs();
        assertTrue(new File(moved).renameTo(to));

        home.run("");
        // Only the second run's requests are kept, which relies on requests.log growing by
        // appending.
        List<String> second = home.requests().subList(first.size(), home.requests().size());
        // the changed big file goes as an incremental delta with its new checksum
        List<String> updated = files(second, "UpdatedFile.obc");
        assertEquals(3, updated.size(), updated.toString());
        assertTrue(updated.contains(bigPath + " I") && updated.contains(bigPath + " CD") && updated.contains(a + " F"), updated.toString());
        // The move shows as a new folder record (T) and a new file at the new path, and the old
        // path is expected among the deletions below.
        assertEquals("[" + to.getParent() + " T, " + to.getPath() + " F]", files(second, "NewFile.obc").toString());
        List<String> deleted = files(second, "DeletedFile.obc");
        assertEquals(2, deleted.size(), deleted.toString());
        assertTrue(deleted.contains(old + " F") && deleted.contains(moved + " F"), deleted.toString());
        assertEquals("BS_STOP_SUCCESS", status(second));
        assertTrue(home.log().contains("Backup Completed Successfully"), home.log());
    }

    @Test
    void aStopFileStopsTheRunAfterItsPreCommandAndBeforeAnyUpload(@TempDir File dir) throws Exception {
        final Home home = new Home(dir, "filejob2", 0);
        home.write("a.txt", "a".getBytes("UTF-8"));
        // The PRE command sleeps 4 s, which gives the thread below time to write the stop file
        // while the run waits.
        home.set.getHistoryList().add(new Command("Wait", "PRE", "sleep 4", home.src.getPath()));
        home.set.getTempList().add(new Command("Mark", "POST", "touch \"a b\" posted", dir.getPath()));
        home.save(false);
        final File running = new File(home.data, "ipc/BackupSet/1001/running");
        // The thread waits for the run's running flag, then writes "USER" to a stop file in the
        // same ipc folder.
        Thread user = new Thread() {
            public void run() {
                try {
                    while (!running.exists()) {
                        Thread.sleep(50);
                    }
                    FileWriter stop = new FileWriter(new File(running.getParentFile(), "stop"));
                    stop.write("USER\n");
                    stop.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        user.start();

        home.run("");
        user.join();
        assertEquals("BS_STOP_BY_USER", status(home.requests()));
        assertTrue(files(home.requests(), "NewFile.obc").isEmpty());
        // The POST command still runs after the stop; the quoted "a b" makes one file whose name
        // holds a space.
        assertTrue(new File(dir, "posted").exists() && new File(dir, "a b").exists());
        assertTrue(home.log().contains("[PRE] sleep 4") && home.log().contains("Backup stopped by the user"), home.log());
        // The stopped run still removes its running flag.
        assertFalse(running.exists());
    }

    @Test
    void aLocalCopyIsWrittenZippedAndKeptInStep(@TempDir File dir) throws Exception {
        Home home = new Home(dir, "filejob3", 0);
        File copy = new File(dir, "copy");
        copy.mkdirs();
        home.set.getTransferSettings().setEnabled(true);
        home.set.getTransferSettings().setPath(copy.getPath());
        home.set.getTransferSettings().setScheduled(true);
        home.set.getTransferSettings().setOverlapEnabled(true);
        home.save(false);
        File a = home.write("a.txt", "hello".getBytes("UTF-8"));
        File b = home.write("sub/b.txt", "bye".getBytes("UTF-8"));

        home.run("");
        // The copy is named "_" + the source's absolute path + ".zip" under copy/1001, so
        // /t/src/a.txt becomes copy/1001/_/t/src/a.txt.zip, and the zip holds one entry named
        // after the file.
        File zipped = new File(copy, "1001/_" + a.getPath() + ".zip");
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipped));
        assertEquals("a.txt", zip.getNextEntry().getName());
        assertArrayEquals("hello".getBytes("UTF-8"), zip.readAllBytes());
        zip.close();
        // Times are compared in whole seconds, so sub-second differences between the two files do
        // not fail the check.
        assertEquals(a.lastModified() / 1000, zipped.lastModified() / 1000);
        assertTrue(new File(copy, "1001/LocalCopy.ini").exists());
        // the local copy only: nothing goes to the server
        assertTrue(files(home.requests(), "NewFile.obc").isEmpty());

        b.delete();
        home.run("");
        // The second run removes the copy of the deleted b but leaves the copy of a.
        assertFalse(new File(copy, "1001/_" + b.getPath() + ".zip").exists(), home.log());
        assertTrue(zipped.exists());
    }

    @Test
    void aFullQuotaStopsTheRunWithTheCodesMessage(@TempDir File dir) throws Exception {
        // The account's quota of 1000 is smaller than the 5000-byte file written below.
        Home home = new Home(dir, "filejob4", 1000);
        home.save(false);
        home.write("big.bin", new byte[5000]);

        home.run("");
        assertEquals("BS_STOP_BY_QUOTA_EXCEEDED", status(home.requests()));
        assertTrue(home.log().contains("[erro]") && home.log().contains("Quota exceeded"), home.log());
        assertTrue(home.log().contains("Backup stopped: quota exceeded"), home.log());
    }
}
