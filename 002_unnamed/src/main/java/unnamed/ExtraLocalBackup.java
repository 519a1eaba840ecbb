package unnamed;

public class ExtraLocalBackup
{
    /**
     * Public and not final. It is chosen by OS in the static block, and any later reassignment
     * changes the path used by the no-argument constructor and by setPath("").
     */
    public static String DEFAULT_PATH  = "";
    
    static
    {
        if(SystemInfo.isWindows)
        {
            DEFAULT_PATH  = "C:\\LocalBackup";
        }
        else if (SystemInfo.isNetWare)
        {
            DEFAULT_PATH  = "SYS:\\LocalBackup";
        }
        else
        {
            DEFAULT_PATH  = "/LocalBackup";
        }
    }
    
    private boolean  enabled;
    private boolean  available;
    private String   path;
    private boolean compressed;
    private boolean encrypted;
    
    
    public ExtraLocalBackup()
    {
        // Defaults: disabled, available, DEFAULT_PATH, not compressed, encrypted.
        this(false, true, DEFAULT_PATH, false, true);
    }
    
    public ExtraLocalBackup(boolean enabled, boolean available, String path, boolean compressed, boolean encrypted)
    {
        this.enabled =  enabled;
        this.available = available;
        this.path = path;
        this.compressed = compressed;
        this.encrypted = encrypted;
    }
    
    /**
     * Enable/Disable Extra (More) Local Backup
     * 
     * @param enabled - set true to enable
     */
    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    /**
     * Extra Local Backup is enabled of not
     * 
     * @return true if Extra Local Backup is enabled
     */
    public final boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * Set whether Extra (More) Local Backup is available
     * 
     * @param available - set true to enable
     */
    public final void setAvailable(boolean available)
    {
        this.available = available;
    }
    
    /**
     * Check Extra (More) Local backup is available or not
     * 
     * @return true for Extra Local Backup available. false otherwise.
     */
    public final boolean isAvailable()
    {
        // Always unavailable on Mac
        if(SystemInfo.isMac)
        {
            return false;
        }
        
        // On every other platform the stored flag is returned unchanged; setAvailable never
        // overrides the Mac rule.
        return available;
    }

    public final void setPath(String path)
    {
        // Only the exact empty string falls back to DEFAULT_PATH; null and blank strings are
        // stored as given.
        if(!"".equals(path))
        {
            this.path = path;
        }
        else
        {
            this.path = DEFAULT_PATH;
        }
    }

    public final String getPath()
    {
        return this.path;
    }
    
    /**
     * Compares enabled, the stored available field rather than isAvailable(), and the path;
     * compressed and encrypted are ignored. This object's path must be non-null.
     */
    public final boolean equals(Object elb)
    {
        if(elb != null && elb instanceof ExtraLocalBackup)
        {
            ExtraLocalBackup extraLocalBackup = (ExtraLocalBackup)elb;
            return this.enabled == extraLocalBackup.enabled &&
                this.available == extraLocalBackup.available &&
                this.getPath().equals(extraLocalBackup.getPath());
        }

        return false;
    }
    
    public final String toString()
    {
        return "Extra Local Backup";
    }

    /**
     * Set if file for extra local backup compressed.
     * 
     * @param compressed - set true to enable compressed for extra local backup
     */
    public final void setCompressed(boolean compressed)
    {
        this.compressed = compressed;
    }

    /**
     * Check if extra local backup files are compressed or not.
     * 
     * @return true for extra local backup files are compressed. false otherwise.
     */
    public final boolean isCompressed()
    {
        return compressed;
    }

    /**
     * Set if file for extra local backup encrypted.
     * 
     * @param encrypted - set true to enable extra local backup encryption
     */
    public final void setEncrypted(boolean encrypted)
    {
        this.encrypted = encrypted;
    }

    /**
     * Check if extra local backup files are encrypted or not.
     * 
     * @return true for extra local backup files are encrypted. false otherwise.
     */
    public final boolean isEncrypted()
    {
        return encrypted;
    }
}
