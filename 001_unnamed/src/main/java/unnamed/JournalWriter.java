package unnamed;

import com.ixdaria.obc.core.ObcRes;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Dumps the databases of a MySQL backup set with mysqldump into the set's local folder
 * ("MySQL/<database>.sql", each dump named for the backup time by BackupFileTracker), for the
 * upload that follows. The set's domain name holds the folder of the MySQL programs (mysqldump and
 * mysql); when it is empty they are looked for on the PATH. The server is the set's host address at
 * the given port; the password goes to the programs through MYSQL_PWD.
 */
public class JournalWriter
{
    private static final ObcRes res = AppContext.getObcRes();

    private String port;
    private String user;
    private String password;
    private String dir;
    private long time;
    private BackupSet backupSet;
    private BackupSetEvent event;
    private BackupFileTracker tracker = new BackupFileTracker();

    /**
     * The time names the dumps of this run. An empty port leaves the port to the client's default.
     */
    public JournalWriter(String port, String user, String password, String dir, long time, BackupSet backupSet, BackupSetEvent event)
    {
        this.port = port;
        this.user = user;
        this.password = password;
        this.dir = dir;
        this.time = time;
        this.backupSet = backupSet;
        this.event = event;
    }

    /**
     * Dumps each selected database ("MySQL/<database>" in the set's selection). A failing program
     * ends the dump with its message.
     */
    public final void flush() throws IOException
    {
        event.fireLogInfoEvent(res.getMessage("BS_MYSQL_USING_WORKING_DIR", dir));

        String mysqldump = getProgram("mysqldump");
        ArrayList databases = listDatabases();
        for (int i = 0; i < databases.size(); i++)
        {
            String database = (String) databases.get(i);
            // A database not ticked in the set is skipped. Its selection path uses the platform
            // separator, e.g. "MySQL\shop" on Windows.
            if (!backupSet.isSelectedPath("MySQL" + File.separator + database))
                continue;

            String msg = res.getMessage("BS_MYSQL_BACKUP_DATABASE_START", database);
            event.fireLogInfoEvent(msg);
            event.fireLogServerInfoEvent(msg);

            // The tracker's path may lie in folders that don't exist yet, so they are made before
            // mysqldump writes there.
            File dumpFile = new File(tracker.getTargetPath(new File(getDumpDir(), database + ".sql").getPath(), time));
            dumpFile.getParentFile().mkdirs();
            // getCommand returns a new list on each call, so arguments never carry over from one
            // database to the next.
            List command = getCommand(mysqldump);
            command.add("--result-file=" + dumpFile.getPath());
            // With --databases the dump holds its own CREATE DATABASE and USE statements, so it
            // restores under the same name.
            command.add("--databases");
            command.add(database);
            run(command);

            msg = res.getMessage("BS_MYSQL_BACKUP_DATABASE_END", database);
            event.fireLogInfoEvent(msg);
            event.fireLogServerInfoEvent(msg);
        }
    }

    /**
     * The names of the databases on the server, less the two that the server makes up on the fly
     * (information_schema and performance_schema), which mysqldump can't lock.
     */
    public final ArrayList listDatabases() throws IOException
    {
        // --batch prints plain tab-separated rows and --skip-column-names drops the header, so
        // each line is one database name.
        List command = getCommand(getProgram("mysql"));
        command.add("--batch");
        command.add("--skip-column-names");
        command.add("--execute=SHOW DATABASES");

        ArrayList databases = new ArrayList();
        String[] lines = StringUtil.splitString(run(command), "\n");
        for (int i = 0; i < lines.length; i++)
        {
            String name = lines[i].trim();
            // Blank lines, such as the one after the last newline, are dropped. The two schema
            // names are matched in any case.
            if (!"".equals(name) && !"information_schema".equalsIgnoreCase(name) && !"performance_schema".equalsIgnoreCase(name))
                databases.add(name);
        }
        return databases;
    }

    /**
     * Before the upload: the dumps of earlier runs, last modified before the time, are deleted.
     */
    public final void start(long time)
    {
        FileUtil.deleteOldFiles(getDumpDir(), time, true);
    }

    /**
     * The MySQL installation folder (the parent of the folder mysqldump is found in on the PATH), or
     * "" when there is none.
     */
    public final String getInstallDir()
    {
        // Each PATH entry is tried in order, and the first folder holding the program wins.
        String[] path = StringUtil.splitString(System.getenv("PATH"), File.pathSeparator);
        for (int i = 0; path != null && i < path.length; i++)
        {
            File bin = new File(path[i]);
            // A program in a root folder has no parent to report, so that entry is passed over.
            // With /usr/bin/mysqldump the result is /usr.
            if (new File(bin, getProgramName("mysqldump")).isFile() && bin.getAbsoluteFile().getParentFile() != null)
                return bin.getAbsoluteFile().getParent();
        }
        return "";
    }

    private final File getDumpDir()
    {
        return new File(dir, "MySQL");
    }

    private final String getProgramName(String name)
    {
        // On Windows the file checks need the ".exe" name to find the program.
        return AppConfig.isWindows ? name + ".exe" : name;
    }

    /**
     * The program in the set's MySQL folder, or its bare name (found on the PATH) when the folder is
     * not set.
     */
    private final String getProgram(String name) throws IOException
    {
        String binDir = backupSet.getDomainName();
        // An empty folder setting leaves the search to the operating system's PATH when the
        // process starts.
        if (binDir == null || "".equals(binDir))
            return getProgramName(name);
        // A missing folder and a missing program give different messages.
        if (!new File(binDir).isDirectory())
            throw new IOException(res.getMessage("BS_MYSQL_BASEDIR_NOT_FOUND", binDir));
        File program = new File(binDir, getProgramName(name));
        if (!program.isFile())
            throw new IOException(res.getMessage("BS_MYSQL_MYSQLDUMP_NOT_FOUND", program.getPath()));
        return program.getPath();
    }

    private final List getCommand(String program)
    {
        List command = new ArrayList();
        command.add(program);
        String host = backupSet.getHostAddress();
        // Host and port are left out when empty, so the client's own defaults apply.
        if (host != null && !"".equals(host))
            command.add("--host=" + host);
        if (port != null && !"".equals(port))
            command.add("--port=" + port);
        command.add("--user=" + user);
        return command;
    }

    /**
     * Runs the program and returns what it printed; a program that fails throws its message.
     */
    private final String run(List command) throws IOException
    {
        ProcessBuilder builder = new ProcessBuilder(command);
        // The password goes in the environment, not as an argument, so it is not in the command
        // line. A null password is sent as empty.
        builder.environment().put("MYSQL_PWD", (password == null) ? "" : password);
        // Errors are merged into the output so that one reader drains both streams, and the error
        // text becomes the exception message.
        builder.redirectErrorStream(true);
        Process process;
        try
        {
            process = builder.start();
        }
        catch (IOException e)
        {
            // Any failure to start the process is reported as the program not being found, naming
            // the program path.
            throw new IOException(res.getMessage("BS_MYSQL_MYSQLDUMP_NOT_FOUND", command.get(0)), e);
        }

        StringBuffer output = new StringBuffer();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try
        {
            String line;
            // All output is read before waitFor. If the process were waited on first, it could
            // block once the pipe filled.
            while ((line = reader.readLine()) != null)
                output.append(line).append('\n');
        }
        finally
        {
            reader.close();
        }

        try
        {
            // A non-zero exit throws with everything the program printed, errors included.
            if (process.waitFor() != 0)
                throw new IOException(output.toString().trim());
        }
        catch (InterruptedException e)
        {
            // An interrupted wait kills the child process.
            process.destroy();
            throw new IOException(e.getMessage());
        }
        return output.toString();
    }
}
