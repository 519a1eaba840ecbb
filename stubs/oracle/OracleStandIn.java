/*
 * Stand-in for the Oracle database server that an Oracle backup set (OracleDbBackupEngine) backs
 * up. It is a JDBC driver for the URL the engine builds, jdbc:oracle:thin:@HOST:PORT:SID, that
 * answers the statements the engine sends from a folder playing the database's files, on this
 * machine, and does to those files what the statements ask. The engine's own code runs unchanged
 * against it: its connection, its queries, the helper package's calls and the BFILE reads.
 *
 * The folder is the Oracle home, named by -Doracle.standin.home=DIR:
 *   DIR/dbs/init<SID>.ora          the parameters (V$PARAMETER), "name = value" a line; a SID
 *                                  without it is unknown (ORA-12505). control_files lists the
 *                                  control files, log_archive_dest the archived logs' folder
 *                                  (set: ARCHIVELOG mode), compatible the version (11.2.0: 11g).
 *   DIR/oradata/<SID>/<TABLESPACE>/ the data files of each tablespace (DBA_DATA_FILES), all ONLINE
 *   DIR/redo/<SID>.log             the current online redo log, copied to
 *                                  <log_archive_dest>/<SID>_<sequence>.arc by ARCHIVE LOG CURRENT
 *   DIR/dbs/<SID>.backup           the tablespaces in backup mode, one a line (BEGIN/END BACKUP)
 *   DIR/lib/libqsmashr.so          the file DBA_LIBRARIES names for DBMS_SUMADV_LIB
 * The URL's host and port are not used: there is no listener, so the Oracle driver itself is
 * refused at that port and DriverManager comes to this driver.
 *
 * Build: javac -cp "target/lib/*" -d stubs/oracle/classes stubs/oracle/OracleStandIn.java
 * Use:   java -cp "stubs/oracle/classes:target/classes:target/lib/*" -Djdbc.drivers=OracleStandIn
 *             -Doracle.standin.home=DIR unnamed.RunBackupSet ...
 */

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.BFILE;

/**
 * Registers itself with DriverManager when the class loads, and each connect gives a Connection
 * proxy whose Session hands out Statement proxies. A query becomes a Rows proxy over Object[] rows
 * built from the folder, while executeUpdate changes files or the session's BFILE directory and
 * keeps call results in the statement's out map. Any method not matched throws
 * SQLFeatureNotSupportedException instead of being carried out as the Oracle driver would.
 */
public class OracleStandIn implements Driver
{
    private static final String PREFIX = "jdbc:oracle:thin:@";

    static
    {
        try
        {
            DriverManager.registerDriver(new OracleStandIn());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;
        String sid = url.substring(url.lastIndexOf(':') + 1);
        Database db = new Database(new File(System.getProperty("oracle.standin.home", ".")), sid);
        if (!db.pfile().isFile())
            throw new SQLException("ORA-12505, TNS:listener does not currently know of SID given in connect descriptor: " + sid);
        return (Connection) proxy(Connection.class, new Session(db));
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }

    static Object proxy(Class type, InvocationHandler handler)
    {
        return Proxy.newProxyInstance(OracleStandIn.class.getClassLoader(), new Class[] { type }, handler);
    }

    /** The database: its parameters and files in the folder. */
    static final class Database
    {
        final File home;
        final String sid;

        Database(File home, String sid)
        {
            this.home = home;
            this.sid = sid;
        }

        File pfile()
        {
            return new File(home, "dbs/init" + sid + ".ora");
        }

        /** The parameters of init<SID>.ora, in their order. */
        Map parameters() throws SQLException
        {
            Map map = new LinkedHashMap();
            for (Object each : lines(pfile()))
            {
                String line = (String) each;
                int eq = line.indexOf('=');
                if (line.trim().startsWith("#") || eq < 0)
                    continue;
                map.put(line.substring(0, eq).trim().toLowerCase(), line.substring(eq + 1).trim());
            }
            return map;
        }

        String parameter(String name) throws SQLException
        {
            return (String) parameters().get(name);
        }

        List controlFiles() throws SQLException
        {
            List files = new ArrayList();
            String value = parameter("control_files");
            if (value != null)
                for (String name : value.replace("(", "").replace(")", "").split(","))
                    if (name.trim().length() > 0)
                        files.add(name.trim().replace("'", "").replace("\"", ""));
            return files;
        }

        /** Tablespace name to its data files, from oradata/<SID>/<TABLESPACE>/. */
        Map tablespaces()
        {
            Map map = new TreeMap();
            File[] dirs = new File(home, "oradata/" + sid).listFiles();
            for (int i = 0; dirs != null && i < dirs.length; i++)
            {
                if (!dirs[i].isDirectory())
                    continue;
                List files = new ArrayList();
                File[] data = dirs[i].listFiles();
                Arrays.sort(data);
                for (int j = 0; j < data.length; j++)
                    files.add(data[j].getAbsolutePath());
                map.put(dirs[i].getName(), files);
            }
            return map;
        }

        File archiveDest() throws SQLException
        {
            String dest = parameter("log_archive_dest");
            return dest == null ? null : new File(dest);
        }

        /** The archived logs, oldest first. */
        List archivedLogs() throws SQLException
        {
            List logs = new ArrayList();
            File dest = archiveDest();
            File[] files = dest == null ? null : dest.listFiles();
            for (int i = 0; files != null && i < files.length; i++)
                if (files[i].getName().startsWith(sid + "_") && files[i].getName().endsWith(".arc"))
                    logs.add(files[i]);
            logs.sort((a, b) -> Long.compare(sequence((File) a), sequence((File) b)));
            return logs;
        }

        long sequence(File log)
        {
            String name = log.getName();
            return Long.parseLong(name.substring(sid.length() + 1, name.length() - 4));
        }

        File backupModeFile()
        {
            return new File(home, "dbs/" + sid + ".backup");
        }

        List inBackup() throws SQLException
        {
            return backupModeFile().exists() ? lines(backupModeFile()) : new ArrayList();
        }

        void setBackup(String tablespace, boolean on) throws SQLException
        {
            List list = inBackup();
            list.remove(tablespace);
            if (on)
                list.add(tablespace);
            try
            {
                Files.write(backupModeFile().toPath(), list);
            }
            catch (IOException e)
            {
                throw new SQLException("ORA-01119: " + e.getMessage(), e);
            }
        }

        static List lines(File file) throws SQLException
        {
            try
            {
                return new ArrayList(Files.readAllLines(file.toPath()));
            }
            catch (IOException e)
            {
                throw new SQLException("ORA-01565: error in identifying file '" + file + "'", e);
            }
        }
    }

    /** A connection: makes the statements, holds the BFILE directory it was given. */
    static final class Session implements InvocationHandler
    {
        final Database db;
        String bfileDir = null;
        boolean closed = false;

        Session(Database db)
        {
            this.db = db;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws SQLException
        {
            switch (m.getName())
            {
                case "prepareStatement":
                    return OracleStandIn.proxy(OracleCallableStatement.class, new Statement(this, (String) args[0]));
                case "prepareCall":
                    return OracleStandIn.proxy(OracleCallableStatement.class, new Statement(this, (String) args[0]));
                case "isClosed":
                    return closed;
                case "close":
                    closed = true;
                    return null;
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return "OracleStandIn connection to " + db.sid;
                default:
                    throw new SQLFeatureNotSupportedException("OracleStandIn: Connection." + m.getName());
            }
        }
    }

    /** One statement: its parameters, its result set and the out values of a call. */
    static final class Statement implements InvocationHandler
    {
        final Session session;
        final String sql;
        final Map in = new HashMap();
        final Map out = new HashMap();

        Statement(Session session, String sql)
        {
            this.session = session;
            this.sql = sql.replaceAll("\\s+", " ").trim();
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws SQLException
        {
            String name = m.getName();
            if (name.startsWith("set") && args != null && args.length == 2 && args[0] instanceof Integer)
            {
                in.put(args[0], args[1]);
                return null;
            }
            switch (name)
            {
                case "registerOutParameter":
                case "setFetchSize":
                // Closing does nothing, so the statement still answers afterwards, whereas a
                // closed JDBC statement throws SQLException; registerOutParameter likewise ignores
                // the declared type.
                case "close":
                    return null;
                case "executeQuery":
                    return OracleStandIn.proxy(ResultSet.class, new Rows(query()));
                case "executeUpdate":
                    execute();
                    return 0;
                case "getString":
                    return (String) out.get(args[0]);
                case "getInt":
                    // An out value that was never set gives a NullPointerException here, where
                    // JDBC getInt returns 0 for SQL NULL.
                    return ((Number) out.get(args[0])).intValue();
                case "getBFILE":
                    return (BFILE) out.get(args[0]);
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return sql;
                default:
                    throw new SQLFeatureNotSupportedException("OracleStandIn: Statement." + name);
            }
        }

        String string(int i)
        {
            return (String) in.get(i);
        }

        List query() throws SQLException
        {
            Database db = session.db;
            List rows = new ArrayList();
            Matcher match;
            // Statements are matched on their exact text with only runs of whitespace collapsed,
            // so a change of case or of spacing around '=' gives ORA-00900 here, whereas Oracle
            // parses keywords and unquoted names regardless of case.
            if (sql.equals("SELECT LOG_MODE FROM SYS.V_$DATABASE"))
                rows.add(row(db.archiveDest() != null ? "ARCHIVELOG" : "NOARCHIVELOG"));
            else if (sql.equals("SELECT SYSDATE FROM SYS.DUAL"))
                rows.add(row(new Timestamp(System.currentTimeMillis())));
            else if (sql.equals("SELECT TABLESPACE_NAME FROM SYS.DBA_TABLESPACES"))
                for (Object tablespace : db.tablespaces().keySet())
                    rows.add(row(tablespace));
            else if (sql.equals("SELECT STATUS FROM SYS.DBA_TABLESPACES WHERE TABLESPACE_NAME = ?"))
            {
                // Every existing tablespace is reported ONLINE, while Oracle can also report
                // OFFLINE or READ ONLY.
                if (db.tablespaces().containsKey(string(1)))
                    rows.add(row("ONLINE"));
            }
            else if (sql.equals("SELECT FILE_NAME FROM SYS.DBA_DATA_FILES WHERE TABLESPACE_NAME = ?"))
            {
                List files = (List) db.tablespaces().get(string(1));
                for (int i = 0; files != null && i < files.size(); i++)
                    rows.add(row(files.get(i)));
            }
            else if (sql.equals("SELECT TABLESPACE_NAME, FILE_NAME FROM SYS.DBA_DATA_FILES"))
            {
                for (Object e : db.tablespaces().entrySet())
                    for (Object file : (List) ((Map.Entry) e).getValue())
                        rows.add(row(((Map.Entry) e).getKey(), file));
            }
            else if (sql.contains("FROM DBA_TABLESPACES t, DBA_TEMP_FILES f"))
            {
                // no temporary tablespaces
            }
            else if (sql.equals("SELECT BANNER FROM V$VERSION WHERE BANNER like '%Oracle%'"))
            {
                String compatible = db.parameter("compatible");
                String major = compatible == null ? "" : compatible.split("\\.")[0];
                String release = "8".equals(major) || "9".equals(major) ? major + "i" : major + "g";
                rows.add(row("Oracle Database " + release + " Release " + compatible + " - OracleStandIn"));
            }
            else if (sql.equals("SELECT file_spec FROM DBA_LIBRARIES WHERE library_name = 'DBMS_SUMADV_LIB'"))
                rows.add(row(new File(db.home, "lib/libqsmashr.so").getAbsolutePath()));
            else if (sql.equals("SELECT NAME, TYPE, VALUE, ISDEFAULT FROM V$PARAMETER ORDER BY NAME"))
            {
                for (Object e : new TreeMap(db.parameters()).entrySet())
                    rows.add(row(((Map.Entry) e).getKey(), "2", ((Map.Entry) e).getValue(), "FALSE"));
            }
            else if ((match = Pattern.compile("SELECT VALUE FROM V\\$PARAMETER WHERE NAME='(\\w+)'").matcher(sql)).matches())
            {
                String value = db.parameter(match.group(1));
                if (value != null)
                    rows.add(row(value));
            }
            else if ((match = Pattern.compile("SELECT NAME, VALUE FROM V\\$PARAMETER WHERE NAME in \\((.*)\\)").matcher(sql)).matches())
            {
                for (String quoted : match.group(1).split(","))
                {
                    String name = quoted.trim().replace("'", "");
                    if (db.parameter(name) != null)
                        rows.add(row(name, db.parameter(name)));
                }
            }
            else if (sql.equals("SELECT MAX(COMPLETION_TIME) FROM V$ARCHIVED_LOG"))
            {
                List logs = db.archivedLogs();
                long max = 0;
                for (Object log : logs)
                    max = Math.max(max, ((File) log).lastModified());
                rows.add(row(logs.isEmpty() ? null : new Timestamp(max)));
            }
            else if (sql.equals("SELECT NAME FROM V$CONTROLFILE"))
                for (Object file : db.controlFiles())
                    rows.add(row(file));
            else if (sql.equals("SELECT NAME FROM V$ARCHIVED_LOG WHERE IxdariaOracleBackup.fileExists(NAME)=1"))
                for (Object log : db.archivedLogs())
                    rows.add(row(((File) log).getAbsolutePath()));
            else if (sql.startsWith("SELECT NAME FROM V$ARCHIVED_LOG WHERE IxdariaOracleBackup.fileExists(NAME)=1 AND COMPLETION_TIME > NVL((SELECT MAX(COMPLETION_TIME) FROM V$ARCHIVED_LOG WHERE NAME LIKE ?)"))
            {
                // The logs completed after the newest one whose name matches LIKE '%name'.
                String end = string(1).substring(1);
                // Only a leading '%' in the LIKE pattern is understood: it is dropped and the rest
                // must end the path, whereas Oracle's LIKE takes % and _ anywhere. With no match,
                // after stays 0 and every archived log is listed.
                long after = 0;
                List logs = db.archivedLogs();
                for (Object log : logs)
                    if (((File) log).getAbsolutePath().endsWith(end))
                        after = Math.max(after, ((File) log).lastModified());
                for (Object log : logs)
                    if (((File) log).lastModified() > after)
                        rows.add(row(((File) log).getAbsolutePath()));
            }
            else
                throw new SQLException("ORA-00900: invalid SQL statement: " + sql);
            return rows;
        }

        void execute() throws SQLException
        {
            Database db = session.db;
            Matcher match;
            if (sql.startsWith("BEGIN EXECUTE IMMEDIATE 'CREATE OR REPLACE AND COMPILE JAVA SOURCE NAMED \"IxdariaOracleBackupJava\"")
                || sql.startsWith("CREATE OR REPLACE PACKAGE IxdariaOracleBackup ")
                || sql.startsWith("CREATE OR REPLACE PACKAGE BODY IxdariaOracleBackup ")
                || sql.equals("DROP JAVA SOURCE \"IxdariaOracleBackupJava\"")
                || sql.equals("DROP PACKAGE IxdariaOracleBackup"))
            {
                // The helper package: its procedures and functions are answered below.
            }
            else if (sql.equals("{ ? = call IxdariaOracleBackup.getOSName() }"))
                out.put(1, System.getProperty("os.name"));
            else if (sql.equals("{ ? = call IxdariaOracleBackup.fileExists(?) }"))
                out.put(1, new File(string(2)).exists() ? 1 : 0);
            else if (sql.equals("{ ? = call IxdariaOracleBackup.newBFile(?) }"))
            {
                if (session.bfileDir == null)
                    throw new SQLException("ORA-22285: non-existent directory or file for FILEOPEN operation");
                out.put(1, new StandInBFile(new File(session.bfileDir, string(2))));
            }
            else if (sql.equals("CALL IxdariaOracleBackup.deleteFile(?)"))
                new File(string(1)).delete();
            else if (sql.equals("CALL IxdariaOracleBackup.copyFileNative(?,?)"))
                copy(new File(string(1)), new File(string(2)));
            else if (sql.equals("CALL IxdariaOracleBackup.removeArchiveLogFiles(?)"))
            {
                long before = ((Number) in.get(1)).longValue();
                for (Object log : db.archivedLogs())
                    if (((File) log).lastModified() < before)
                        ((File) log).delete();
            }
            else if ((match = Pattern.compile("CREATE OR REPLACE DIRECTORY BFILEDIR AS '(.*)'").matcher(sql)).matches())
                session.bfileDir = match.group(1);
            else if (sql.equals("DROP DIRECTORY BFILEDIR"))
                session.bfileDir = null;
            else if ((match = Pattern.compile("ALTER TABLESPACE (\\w+) (BEGIN|END) BACKUP").matcher(sql)).matches())
            {
                String tablespace = match.group(1);
                boolean begin = "BEGIN".equals(match.group(2));
                if (!db.tablespaces().containsKey(tablespace))
                    throw new SQLException("ORA-00959: tablespace '" + tablespace + "' does not exist");
                boolean inBackup = db.inBackup().contains(tablespace);
                if (begin && inBackup)
                    throw new SQLException("ORA-01146: cannot start online backup - file already in backup");
                if (!begin && !inBackup)
                    throw new SQLException("ORA-01142: cannot end online backup - none of the files are in backup");
                db.setBackup(tablespace, begin);
            }
            else if (sql.equals("ALTER SYSTEM ARCHIVE LOG CURRENT"))
            {
                File dest = db.archiveDest();
                if (dest == null)
                    throw new SQLException("ORA-00258: manual archiving in NOARCHIVELOG mode must identify log");
                List logs = db.archivedLogs();
                long next = logs.isEmpty() ? 1 : db.sequence((File) logs.get(logs.size() - 1)) + 1;
                dest.mkdirs();
                File redo = new File(db.home, "redo/" + db.sid + ".log");
                File log = new File(dest, db.sid + "_" + next + ".arc");
                try
                {
                    if (redo.exists())
                        Files.copy(redo.toPath(), log.toPath());
                    else
                        log.createNewFile();
                }
                catch (IOException e)
                {
                    throw new SQLException("ORA-16038: log " + next + " sequence# " + next + " cannot be archived", e);
                }
            }
            else if ((match = Pattern.compile("ALTER DATABASE BACKUP CONTROLFILE TO '(.*)'( REUSE)?").matcher(sql)).matches())
            {
                File to = new File(match.group(1));
                if (to.exists() && match.group(2) == null)
                    throw new SQLException("ORA-01580: error creating control backup file " + to);
                // Only the first listed control file is copied.
                copy(new File((String) db.controlFiles().get(0)), to);
            }
            else
                throw new SQLException("ORA-00900: invalid SQL statement: " + sql);
        }

        static void copy(File from, File to) throws SQLException
        {
            try
            {
                to.getParentFile().mkdirs();
                Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            catch (IOException e)
            {
                throw new SQLException("ORA-27037: unable to obtain file status: " + from, e);
            }
        }

        static Object[] row(Object... values)
        {
            return values;
        }
    }

    /** The rows a query gives. */
    static final class Rows implements InvocationHandler
    {
        final List rows;
        int at = -1;

        Rows(List rows)
        {
            this.rows = rows;
        }

        public Object invoke(Object proxy, Method m, Object[] args) throws SQLException
        {
            switch (m.getName())
            {
                case "next":
                    return ++at < rows.size();
                case "close":
                    return null;
                case "getString":
                    // Reading before next() or past the row's columns throws an unchecked index
                    // exception, where JDBC throws SQLException.
                    Object value = ((Object[]) rows.get(at))[(Integer) args[0] - 1];
                    return value == null ? null : value.toString();
                case "getTimestamp":
                    return (Timestamp) ((Object[]) rows.get(at))[(Integer) args[0] - 1];
                case "getLong":
                    Object number = ((Object[]) rows.get(at))[(Integer) args[0] - 1];
                    return number == null ? 0L : Long.parseLong(number.toString());
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    throw new SQLFeatureNotSupportedException("OracleStandIn: ResultSet." + m.getName());
            }
        }
    }

    /** A BFILE locator of a file on this machine, read as the server would stream it. */
    static final class StandInBFile extends BFILE
    {
        final File file;
        InputStream stream;

        StandInBFile(File file) throws SQLException
        {
            this.file = file;
        }

        public boolean fileExists()
        {
            return file.isFile();
        }

        public void openFile() throws SQLException
        {
            try
            {
                stream = new FileInputStream(file);
            }
            catch (IOException e)
            {
                throw new SQLException("ORA-22288: file or LOB operation FILEOPEN failed", e);
            }
        }

        public InputStream getBinaryStream()
        {
            return stream;
        }

        public void closeFile() throws SQLException
        {
            try
            {
                if (stream != null)
                    stream.close();
            }
            catch (IOException e)
            {
                throw new SQLException(e);
            }
        }
    }
}
