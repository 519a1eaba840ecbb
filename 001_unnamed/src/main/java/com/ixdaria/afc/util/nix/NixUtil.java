/*
 * Gives Unix-like platforms file metadata and raw file reads through a native library. getInstance
 * picks the implementation from a system property and the OS flags; NixUtil itself serves Solaris
 * and BSD and loads its library once, naming it from the OS and CPU. The native calls stat a path,
 * read owner, group and mode, change permissions, and list a directory into a NixFileList the
 * caller supplies. They also open, read, skip and close a file through a long handle, which the
 * public wrappers box in a WindowsFileHandle. The security context methods here do nothing, and
 * main exercises the calls from the command line.
 */
package com.ixdaria.afc.util.nix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

import unnamed.AppConfig;
import unnamed.DefaultNixUtil;
import unnamed.HpuxNixUtil;
import unnamed.ScheduleEntry;
import unnamed.WindowsFileHandle;
import unnamed.dvd;

public class NixUtil
{

    public static final int UNKNOWN_VALUE = -1;
    public static final int FILE_ATTRIBUTE_NORMAL = 128;
    protected static final long PATH_NOT_EXIST_SIZE = 0L;
    protected static final long UNSUPPORTED_SIZE = 0x20000000000L;
    protected static final String NIXUTIL_DEBUG_PROPERTY = "com.ixdaria.afc.util.nix.NixUtil.debug";
    protected static final String DEFAULT_UTIL_DEBUG_PROPERTY = "com.ixdaria.afc.util.nix.DefaultUtil.force";
    /**
     * Read once when the class initializes; only the value "true", in any case, turns it on.
     */
    protected static final boolean NIX_DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.nix.NixUtil.debug"));
    /**
     * Same rule; when true, getInstance returns DefaultNixUtil on every platform.
     */
    protected static final boolean FORCE_DEFAULT_UTIL = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.afc.util.nix.DefaultUtil.force"));
    private static final String LIBRARY_NAME_PREFIX = "NixUtil";
    private static final String LIBRARY_NAME_LINUX = "Lin";
    private static final String LIBRARY_NAME_BSD = "Bsd";
    private static final String LIBRARY_NAME_SOL = "Sol";
    private static final String LIBRARY_NAME_HPUX = "Hpx";
    private static final String LIBRARY_NAME_X86 = "X86";
    private static final String LIBRARY_NAME_X64 = "X64";
    private static final String LIBRARY_NAME_IA64 = "I64";
    private static final String LIBRARY_NAME_PPC = "Ppc";
    private static final String LIBRARY_NAME_PPC64 = "Ppc64";
    private static final String LIBRARY_NAME_ARM = "Arm";
    /**
     * Set by loadLibrary after a successful load, so later constructions skip System.loadLibrary;
     * it is guarded by the class lock of the static synchronized loadLibrary.
     */
    private static boolean bLoaded = false;

    public native dvd getFileStat(String s)
        throws IOException;

    public native int getUID(String s);

    public native int getGUID(String s);

    public native int getMode(String s);

    /**
     * Fills the given list in place with entries for the path; the String overload below supplies
     * a fresh list.
     */
    public native void listFiles(NixFileList nixfilelist, String s);

    public native void setFileModePermission(String s, int i, int j, int k);

    /**
     * Returns the raw handle that openFile wraps; read, skip and closeFile take the same value
     * back.
     */
    private native long openFileN(String s);

    public native int read(long l, byte abyte0[], int i, int j);

    public native long skip(long l, long l1);

    public native void closeFile(long l);

    public native boolean isLink(String s)
        throws IOException;

    /**
     * Passing false skips the native load; calling any native method while no library is loaded
     * throws UnsatisfiedLinkError.
     */
    public NixUtil(boolean loadLibrary)
    {
        if(loadLibrary)
            loadLibrary();
    }

    /**
     * The checks run in order, so the force property beats the OS flags and Linux wins if more
     * than one OS flag is set; an OS that matches no check gets DefaultNixUtil.
     */
    public static final NixUtil getInstance()
    {
        if(FORCE_DEFAULT_UTIL)
            return new DefaultNixUtil();
        if(AppConfig.isLinux)
            return new LinuxUtil();
        if(AppConfig.isHpux)
            return new HpuxNixUtil(true);
        if(AppConfig.isSolaris || AppConfig.isBsd)
            return new NixUtil(true);
        else
            return new DefaultNixUtil();
    }

    /**
     * Builds the name as NixUtil plus an OS part and a CPU part, so Linux on x64 gives
     * NixUtilLinX64, which System.loadLibrary maps to a platform file name such as
     * libNixUtilLinX64.so. In each chain the first true flag wins. An unknown OS or CPU throws
     * SecurityException naming os.name and os.arch.
     */
    private static final synchronized void loadLibrary()
    {
        // The static lock and this flag together mean that concurrent constructors load the
        // library only once.
        if(bLoaded)
            return;
        String execName = "NixUtil";
        if(AppConfig.isBsd)
            execName = (new StringBuffer()).append(execName).append(LIBRARY_NAME_BSD).toString();
        else
        if(AppConfig.isSolaris)
            execName = (new StringBuffer()).append(execName).append(LIBRARY_NAME_SOL).toString();
        else
        if(AppConfig.isHpux)
            execName = (new StringBuffer()).append(execName).append(LIBRARY_NAME_HPUX).toString();
        else
        if(AppConfig.isLinux)
            execName = (new StringBuffer()).append(execName).append(LIBRARY_NAME_LINUX).toString();
        else
            throw new SecurityException((new StringBuffer()).append("[NixUtil] os.name='").append(AppConfig.osName).append("' os.arch='").append(AppConfig.osArch).append("' not supported").toString());
        if(AppConfig.isPpc)
            execName = (new StringBuffer()).append(execName).append(LIBRARY_NAME_PPC).toString();
        else
        if(AppConfig.isPpc64)
            execName = (new StringBuffer()).append(execName).append(LIBRARY_NAME_PPC64).toString();
        else
        if(AppConfig.isIa64)
            execName = (new StringBuffer()).append(execName).append(LIBRARY_NAME_IA64).toString();
        else
        if(AppConfig.isX64)
            execName = (new StringBuffer()).append(execName).append(LIBRARY_NAME_X64).toString();
        else
        if(AppConfig.isX86)
            execName = (new StringBuffer()).append(execName).append(LIBRARY_NAME_X86).toString();
        else
        if(AppConfig.isArm)
            execName = (new StringBuffer()).append(execName).append(LIBRARY_NAME_ARM).toString();
        else
            throw new SecurityException((new StringBuffer()).append("[NixUtil] os.name='").append(AppConfig.osName).append("' os.arch='").append(AppConfig.osArch).append("' not supported").toString());
        // Can throw UnsatisfiedLinkError; bLoaded is set only after this returns, so a failed load
        // is retried on the next call.
        System.loadLibrary(execName);
        bLoaded = true;
    }

    public WindowsFileHandle openFile(String path)
        throws FileNotFoundException
    {
        // The handle comes back as a long and is wrapped without any check on its value.
        long handle = openFileN(path);
        return new WindowsFileHandle(handle);
    }

    public int read(WindowsFileHandle handle, byte buffer[], int index, int readBytes)
        throws IOException
    {
        // The wrappers read handle.handle, so passing a null handle throws NullPointerException.
        return read(handle.handle, buffer, index, readBytes);
    }

    public long skip(WindowsFileHandle handle, long skip)
        throws IOException
    {
        return skip(handle.handle, skip);
    }

    public void closeFile(WindowsFileHandle handle)
        throws IOException
    {
        closeFile(handle.handle);
    }

    /**
     * The native call fills the list in place; the list starts with capacity 64 and grows by 64 at
     * a time.
     */
    public NixFileList listFiles(String path)
    {
        NixFileList result = new NixFileList();
        listFiles(result, path);
        return result;
    }

    /**
     * Base behaviour: no context is available, so the empty value, equal to
     * DEFAULT_SECURITY_CONTEXT, is returned.
     */
    public String getSecurityContext(String path)
    {
        return "";
    }

    public boolean setSecurityContext(String path, String context)
    {
        // Base behaviour reports success without changing anything.
        return true;
    }

    /**
     * argv[0] is stat'ed, read and followed by a listing of /. On a LinuxUtil with SELinux enabled
     * and exactly three arguments, argv[1] and argv[2] also drive a security context test. Any
     * exception, including a missing argv[0], is printed and ends the run.
     */
    public static final void main(String argv[])
    {
        try
        {
            // Loads and initializes the list and record classes before any native call is made.
            Class.forName("com.ixdaria.afc.util.nix.NixFileList");
            Class.forName("unnamed.dvd");
            NixUtil util = getInstance();
            String fName = argv[0];
            dvd fStat = util.getFileStat(fName);
            System.out.println((new StringBuffer()).append("UID of '").append(fName).append("' is ").append(fStat.getUid()).toString());
            // The owner is printed twice, once from the stat record and once from the separate
            // getUID call, so the two results can be compared.
            System.out.println((new StringBuffer()).append("UID of '").append(fName).append("' is ").append(util.getUID(fName)).toString());
            System.out.println((new StringBuffer()).append("GUID of '").append(fName).append("' is ").append(fStat.getGuid()).toString());
            System.out.println((new StringBuffer()).append("Mode of '").append(fName).append("' is ").append(fStat.getMode()).toString());
            WindowsFileHandle handle = util.openFile(fName);
            byte buffer[] = new byte[1024];
            int offset = 0;
            System.out.println("Testing file reading...");
            // Reads 5 bytes to the start of the buffer; after the skip of 10, the next read writes
            // up to 10 bytes from offset 0 again, over the first read.
            int read = util.read(handle, buffer, offset, 5);
            System.out.println((new StringBuffer()).append("Bytes read = ").append(read).toString());
            // All 1024 bytes are decoded with the platform default charset, so bytes never filled
            // print as NUL characters.
            String buf = new String(buffer);
            System.out.println((new StringBuffer()).append("String read: ").append(buf).toString());
            util.skip(handle, 10L);
            read = util.read(handle, buffer, offset, 10);
            System.out.println((new StringBuffer()).append("Bytes read = ").append(read).toString());
            buf = new String(buffer);
            System.out.println((new StringBuffer()).append("String read: ").append(buf).toString());
            util.closeFile(handle);
            NixFileList list = util.listFiles("/");
            System.out.println((new StringBuffer()).append("size of list = ").append(list.size()).toString());
            System.out.println((new StringBuffer()).append("Contents of / : ").append(list.toString()).toString());
            System.out.println("File reading test is completed.");
            if(util instanceof LinuxUtil)
            {
                LinuxUtil lutil = (LinuxUtil)util;
                if(lutil.isSELinuxEnabled() && argv.length == 3)
                {
                    System.out.println("Testing SecurityContext...");
                    fName = argv[1];
                    String origContext = lutil.getSecurityContext(fName);
                    System.out.println((new StringBuffer()).append("SecurityContext of '").append(fName).append("' is ").append(origContext).toString());
                    // Copies argv[1]'s context onto a recreated sibling file with a .new suffix,
                    // then relabels argv[2] to a fixed context and reads it back to show the
                    // change.
                    File newf = new File((new StringBuffer()).append(fName).append(".new").toString());
                    System.out.println("");
                    // Deleting first makes createNewFile create a new file instead of finding one
                    // left by an earlier run.
                    newf.delete();
                    newf.createNewFile();
                    String newContext = lutil.getSecurityContext(newf.getPath());
                    System.out.println((new StringBuffer()).append("SecCon of '").append(newf.getPath()).append("' was ").append(newContext).toString());
                    lutil.setSecurityContext(newf.getPath(), origContext);
                    newContext = lutil.getSecurityContext(newf.getPath());
                    System.out.println((new StringBuffer()).append("SecCon of '").append(newf.getPath()).append("' is ").append(newContext).append(" now").toString());
                    System.out.println("");
                    String path = argv[2];
                    origContext = lutil.getSecurityContext(path);
                    System.out.println((new StringBuffer()).append("SecCon of '").append(path).append("' was ").append(origContext).toString());
                    lutil.setSecurityContext(path, "user_u:object_r:tmp_t");
                    origContext = lutil.getSecurityContext(path);
                    System.out.println((new StringBuffer()).append("SecCon of '").append(path).append("' is ").append(origContext).append(" now").toString());
                    LinuxFileList llist = new LinuxFileList();
                    // Lists a fixed directory into a LinuxFileList so that each entry's
                    // description can be printed.
                    lutil.listFiles(llist, "/home/dev/selinux");
                    ScheduleEntry f;
                    String sn;
                    // The println in the update clause runs after each loop body and prints the
                    // path and description just built.
                    for(Iterator iterator = llist.iterator(); iterator.hasNext(); System.out.println(sn))
                    {
                        f = (ScheduleEntry)iterator.next();
                        sn = (new StringBuffer()).append(f.getPath()).append(" ").append(f.getDescription()).toString();
                    }

                }
            }
        }
        catch(Exception e)
        {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
    }

}
