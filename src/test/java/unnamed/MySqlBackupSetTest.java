/*
 * Creates three databases through the command-line client, runs a set choosing two of them through
 * RunBackupSet, and reads what the backup server stored under BACKUP_SERVER_DATA. runShop
 * registers a new login with the server, writes config.sys and a profile with the set, and runs
 * it. stored and jobLog then read that set's uploads and job log. The first test expects dumps of
 * shop and staff, none of other, and no ERROR in the log. The second test expects the client's
 * access-denied line in the log and no dump. All tests are skipped when the environment variables
 * are absent.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A MySQL backup set run by RunBackupSet: the chosen databases of the MariaDB that .ci/run starts
 * (MARIADB_PORT, MARIADB_SOCKET) are dumped and uploaded to the backup server stand-in.
 */
class MySqlBackupSetTest {

    /** Runs SQL as the server's root, through its socket. */
    static void sql(String statements) throws Exception {
        // --no-defaults keeps option files out of the connection; root connects through the socket
        // path named by MARIADB_SOCKET.
        Process p = new ProcessBuilder("mysql", "--no-defaults", "--socket=" + System.getenv("MARIADB_SOCKET"),
            "--user=root", "--execute=" + statements).redirectErrorStream(true).start();
        // All output is read before waitFor, so the client cannot block on a full pipe.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(0, p.waitFor(), out);
    }

    /** Runs the MySQL set "Shop", choosing the databases shop and staff, of a new user of the stand-in. */
    static File runShop(File dir, String login, String dbPassword) throws Exception {
        assumeTrue(System.getenv("BACKUP_SERVER_PORT") != null && System.getenv("MARIADB_PORT") != null,
            "needs the server stand-in and MariaDB");
        // Each line of users.txt registers a login with the server; append mode keeps the users
        // added by earlier tests.
        FileWriter users = new FileWriter(new File(System.getenv("BACKUP_SERVER_DATA"), "users.txt"), true);
        users.write(login + " pw 0\n");
        users.close();
        File data = new File(dir, "data");
        new File(data, "config").mkdirs();
        // config.sys holds the server address (http on the loopback at BACKUP_SERVER_PORT) and the
        // login's credentials.
        PropertyConfigFile config = new PropertyConfigFile(new File(data, "config/config.sys"));
        config.setProtocol("http");
        config.setHost("127.0.0.1:" + System.getenv("BACKUP_SERVER_PORT"));
        config.setId(login);
        config.setPassword("pw");
        config.save();
        AppContext context = new AppContext(dir.getPath(), data.getPath());
        Profile2 profile = new Profile2(context);
        profile.setName(login);
        // The profile's description is set to the login's password.
        profile.setDescription("pw");
        BackupSet set = new BackupSet(context);
        set.setBackupSetId("3001");
        set.setName("Shop");
        set.setApplicationType("MySQL");
        set.setHostAddress("127.0.0.1");
        // The port from MARIADB_PORT is passed through setDbUser.
        set.setDbUser(System.getenv("MARIADB_PORT"));
        set.setUserName("mysqltest");
        set.setPassword(dbPassword);
        set.setDestinationDir(new File(dir, "dumps").getPath());
        // A chosen database is written as "MySQL", the separator and its name; only shop and staff
        // are chosen.
        set.getSelectedPaths().add("MySQL" + File.separator + "shop");
        set.getSelectedPaths().add("MySQL" + File.separator + "staff");
        profile.getBackupSets().add(set);
        profile.saveTo(context.getProfileFile());
        // Arguments: program folder, set name, empty backup type, settings home.
        RunBackupSet.main(new String[] {dir.getPath(), "Shop", "", data.getPath()});
        // The set id 3001 names the folder where the server stores this set's jobs.
        return new File(System.getenv("BACKUP_SERVER_DATA"), login + "/sets/3001");
    }

    /** What the stand-in stored of the uploads whose path ends so, or "". */
    static String stored(File set, String end) throws Exception {
        File[] jobs = set.listFiles();
        for (int j = 0; jobs != null && j < jobs.length; j++) {
            File[] events = jobs[j].listFiles();
            for (int i = 0; events != null && i < events.length; i++) {
                // Only numbered files describe an upload, so job.properties and the like are
                // passed over.
                if (!events[i].getName().matches("[0-9]+\\.properties")) {
                    continue;
                }
                Properties p = new Properties();
                InputStream in = new FileInputStream(events[i]);
                p.load(in);
                in.close();
                // Uploads are matched by the end of FILE_NAME, for example "shop.sql".
                if (p.getProperty("FILE_NAME", "").endsWith(end)) {
                    File data = new File(jobs[j], events[i].getName().replace(".properties", ".data"));
                    return new String(Files.readAllBytes(data.toPath()), "UTF-8");
                }
            }
        }
        // Returning "" instead of null lets callers use contains and equals directly.
        return "";
    }

    static String jobLog(File set) throws Exception {
        File[] jobs = set.listFiles(File::isDirectory);
        // Each test uses a new login, so its set holds exactly one job folder.
        assertEquals(1, jobs.length);
        return new String(Files.readAllBytes(new File(jobs[0], "job.log").toPath()), "UTF-8");
    }

    @BeforeAll
    static void databases() throws Exception {
        assumeTrue(System.getenv("MARIADB_SOCKET") != null, "needs MariaDB");
        // IF NOT EXISTS, REPLACE and DELETE make reruns against the same server leave the same
        // rows; "other" is created only to check that it is not dumped.
        sql("CREATE DATABASE IF NOT EXISTS shop; CREATE DATABASE IF NOT EXISTS staff; CREATE DATABASE IF NOT EXISTS other;"
            + "CREATE TABLE IF NOT EXISTS shop.items (id INT PRIMARY KEY, name VARCHAR(40));"
            + "REPLACE INTO shop.items VALUES (1, 'apple'), (2, 'pear');"
            + "CREATE TABLE IF NOT EXISTS staff.people (name VARCHAR(40));"
            + "DELETE FROM staff.people; INSERT INTO staff.people VALUES ('Alice');"
            + "CREATE TABLE IF NOT EXISTS other.notes (text VARCHAR(40));"
            + "CREATE USER IF NOT EXISTS 'mysqltest'@'127.0.0.1' IDENTIFIED BY 'secret';"
            + "GRANT ALL ON *.* TO 'mysqltest'@'127.0.0.1';");
    }

    @Test
    void eachChosenDatabaseIsDumpedAndStoredOnTheServer(@TempDir File dir) throws Exception {
        File set = runShop(dir, "mysqljob1", "secret");
        String shop = stored(set, "shop.sql");
        // The dump must hold the table definition and both rows as inserted values.
        assertTrue(shop.contains("CREATE TABLE `items`") && shop.contains("(1,'apple')") && shop.contains("(2,'pear')"), shop);
        assertTrue(stored(set, "staff.sql").contains("('Alice')"));
        assertEquals("", stored(set, "other.sql"));
        assertFalse(jobLog(set).contains("ERROR"), jobLog(set));
    }

    @Test
    void aWrongDatabasePasswordEndsTheDumpWithTheMessageOfMysql(@TempDir File dir) throws Exception {
        File set = runShop(dir, "mysqljob2", "wrong");
        // Error 1045 is the client's own access-denied text, which the run copies into the job
        // log.
        assertTrue(jobLog(set).contains("ERROR 1045 (28000): Access denied for user 'mysqltest'@'127.0.0.1'"), jobLog(set));
        // A failed dump uploads nothing for shop.
        assertEquals("", stored(set, "shop.sql"));
    }
}
