package unnamed;

public class MacUtil {

    public static final String osVersion = System.getProperty("os.version");
    private static boolean libraryLoaded = false;

    public static native boolean fo(String str);

    public MacUtil() {
        loadLibrary();
    }

    private static final synchronized void loadLibrary() {
        String library = "";
        // The OS version is compared as a string, not as a number. For example, "10.10" compares
        // below "10.4", so it would select the PPC library.
        if ((osVersion).compareTo("10.4") > 0) {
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
}
