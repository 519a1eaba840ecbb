/*
 * Value holder for one share: id, path, display name and access mode. The default instance has id
 * "-1", an empty path and name, and "Read Only". No method changes the fields after construction.
 */
package unnamed;

public class ShareInfo 
{
    public static final String[] ACCESS_MODES = {"Read Only", "Read/Write"}; 
    private String shareId;
    private String path;
    private String name;
    private String access;
    
    public ShareInfo()
    {
        this("-1", "", "", "Read Only"); 
    }

    public ShareInfo(String shareId, String path, String name, String mode)
    {
        this.shareId = shareId;
        this.path = path;
        this.name = name;
        this.access = mode;
    }
    
    public final String getShareId()
    {
        return shareId;
    }
    
    public final String getPath()
    {
        return path;
    }
    
    public final String getName()
    {
        return name;
    }
    
    public final String getAccess()
    {
        return access;
    }
    
    /**
     * Compares name, access and path only, so entries with different share ids are equal; a null
     * name, access or path here throws NullPointerException.
     */
    public final boolean equals(Object obj)
    {
        boolean result = true;
        if (obj == null || !(obj instanceof ShareInfo))
        {
            result = false;
        }
        else
        {
            ShareInfo psi = (ShareInfo)obj;
            return name.equals(psi.getName()) &&
                   access.equals(psi.getAccess()) &&
                   path.equals(psi.getPath());
        }
        
        return result;
    }

    /**
     * Always returns "Sharing", whatever the fields hold.
     */
    public final java.lang.String toString() {
        java.lang.String result = "";
           result += "Sharing";
        return result;
    }
}
