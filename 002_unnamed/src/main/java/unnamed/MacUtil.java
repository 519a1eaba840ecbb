package unnamed;

import com.ixdaria.afc.util.MacFileList;

import java.io.IOException;

public class MacUtil {

    public static final String osVersion = System.getProperty("os.version");
    private static boolean libraryLoaded = false;

    public static native boolean fo(String str);

    // The Mac file calls, made by the native library.

    /** the size of the data fork */
    public native long getDataSize(String path);

    /** writes the resource fork of the file into forkFile */
    public native void buildForkFile(String path, String forkFile);

    public native long openFile(String path);

    public native long skip(long handle, long bytes);

    public native int read(long handle, byte[] buffer, int offset, int length);

    public native void closeFile(long handle);

    /** restores the resource fork written after the first length bytes of the file; an IOException is thrown undeclared */
    public native void setFork(String path, long length);

    /** the Finder information, Base64 */
    public native String getFileInfo(String path) throws IOException;

    public native void restoreFileInfo(String path, String fileInfo);

    /** the folder's entries, MacFileList$MacFile */
    public native MacFileList listFiles(String path) throws IOException;

    /**
     * Whether two Finder informations are byte for byte the same; with ignoreLocked (a file that
     * is read-only) the locked flag, 0x1000 of the Finder flags at bytes 8-9, is left out.
     */
    public static final boolean isInfoEqual(byte[] info1, byte[] info2, boolean ignoreLocked) {
        if (info1 == null || info2 == null)
            return info1 == info2;
        if (info1.length != info2.length)
            return false;
        for (int i = 0; i < info1.length; i++) {
            int mask = (i == 8 && ignoreLocked) ? 0xEF : 0xFF;
            if ((info1[i] & mask) != (info2[i] & mask))
                return false;
        }
        return true;
    }

    public MacUtil() {
        loadLibrary();
    }

    private static final synchronized void loadLibrary() {
        String library = "";
        // The OS version is compared part by part as numbers, so "10.10" compares above "10.4".
        if (compareVersion(osVersion, "10.4") > 0) {
            library = "MacUtil_INTEL";
        } else {
            library = "MacUtil_PPC";
        }

        // The library name is chosen before this check, but it is loaded only once per class. The
        // method is synchronized, so concurrent constructors do not load it twice.
        if (libraryLoaded) {
            return;
        }
        System.loadLibrary(library);
        libraryLoaded = true;
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c;
            try {
                c = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
            } catch (NumberFormatException e) {
                c = x[i].compareTo(y[i]);
            }
            if (c != 0)
                return c;
        }
        return x.length - y.length;
    }
}
