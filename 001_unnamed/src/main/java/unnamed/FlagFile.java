package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads and writes a status flag file. The <code>isAlive()</code> method in
 * this class removes the file when it has not been touched within the stale
 * time.
 */
public class FlagFile {
    // Age after which the flag file is considered stale, 5 minutes by default
    private long staleMillis;
    private File file;

    public FlagFile(File file) {
        // A flag goes stale after 5 * 60 * 1000 = 300000 ms.
        this(file, 5 * 60 * 1000);
    }

    public FlagFile(File file, long staleMillis) {
        this.file = file;
        this.staleMillis = staleMillis;
    }

    public final void writeStatus(String status) throws IOException {
        if (file == null) return;

        // The status text is written only when the file is created; later calls just refresh the
        // modification time.
        if (!file.exists()) {
            new File(file.getParent()).mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(status.getBytes("UTF8"));
            } finally {
                out.close();
            }
            // Files this class creates are removed when the JVM exits.
            file.deleteOnExit();
        }
        file.setLastModified(System.currentTimeMillis());
    }

    public final void touch() throws IOException {
        if (file == null) return;

        if (!file.exists()) {
            new File(file.getParent()).mkdirs();
            file.createNewFile();
            file.deleteOnExit();
        }
        file.setLastModified(System.currentTimeMillis());
    }

    public final void release() {
        if (file == null) return;
        if (!file.exists())
            return;

        file.delete();
    }

    public final boolean isAlive() {
        if (file == null) return false;

        if (!file.exists())
            return false;

        // A flag older than staleMillis is deleted on the spot, so later checks also see it as
        // gone.
        if (System.currentTimeMillis() - file.lastModified() > staleMillis) {
            file.delete();
            return false;
        }
        return true;
    }

    // The names the jobs' watch threads use for the same calls
    public final void write(String status) throws IOException { writeStatus(status); }
    public final void lock(String status) throws IOException { writeStatus(status); }
    public final void create() throws IOException { touch(); }
    public final boolean exists() { return isAlive(); }
    public final boolean isPresent() { return isAlive(); }
    public final void delete() { release(); }
    public final void remove() { release(); }
    public final void close() { release(); }
}
