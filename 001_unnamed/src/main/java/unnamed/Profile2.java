package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The user's profile with its backup sets, as kept in config/Profile.sys and exchanged with the
 * backup server by GetProfile and SetProfile.
 * <p>
 * Its XML form: the root element Profile holds the profile's fields, and each object the profile
 * holds is a child element named by the field that holds it (one element for each item of a
 * list). A field of text, number, yes/no or date is an attribute; a text item of a list is an
 * element holding the text, a missing item one with Null="true"; an object whose class is not the
 * element's name says its class, one of this program's (package unnamed), in the attribute Class.
 * A field is named by the name of its field in the code with a capital first letter, except the
 * fields NAMES renames. A field that is left out keeps the value a new object has. README.md
 * describes the elements.
 */
public class Profile2 extends Profile
{
    /**
     * XML names of the fields whose names in the code do not tell what they hold.
     */
    private static final String[] NAMES = {
        "Profile.name", "LoginName",
        "Profile.description", "Password",
        "Profile.version", "Quota",
        "Profile.excludes", "Contact",
        "Profile.sources", "BackupSet",
        "BackupSet.backupSetId", "ID",
        "BackupSet.selectedPaths", "Source",
        "BackupSet.deselectedPaths", "Exclude",
        "BackupSet.filters", "Filter",
        "BackupSet.backupOptions", "Retention",
        "BackupSet.historyList", "PreCommand",
        "BackupSet.tempList", "PostCommand",
        "BackupSet.applicationType", "Type",
        "BackupSet.destinationDir", "TempDir",
        "BackupSet.hostAddress", "Host",
        "BackupSet.transferSettings", "LocalCopy",
        "BackupSet.recursive", "InFileDelta",
        "BackupSet.maxFileSize", "DeltaMinSize",
        "BackupSet.batchSize", "DeltaRatio",
        "BackupSet.maxEntries", "MaxDeltas",
        "BackupSet.autoRetry", "ShadowCopy",
        "BackupSet.scanning", "RunOnLogout",
        "BackupSet.skipEmpty", "OfflineReminder",
        "BackupSet.errorCount", "OfflineDays",
        "BackupSet.warningCount", "OfflineHours",
        "BackupSet.autoSchedule", "DeleteTempFiles",
        "BackupSet.calendarSettings", "Weekly",
        "BackupSet.scheduleInfo", "Monthly",
        "BackupSet.dateCode", "DeltaType"
    };

    /**
     * Fields that are no part of the profile: the context, caches and what the code works out
     * from other fields. A set's encryption key stays in config.sys and never goes to the server.
     */
    private static final String SKIPPED = " context cachedBackupSetInfo localHost dataDir compiledPatterns comparator ";

    /**
     * The fields BackupSet's full constructor takes, in its order after the context.
     */
    private static final String[] BACKUP_SET_FIELDS = {
        "backupSetId", "name", "blockSize", "enabledFlag", "selectedPaths", "deselectedPaths",
        "selectedFiles", "selectedDirs", "deselectedFiles", "deselectedDirs", "filters",
        "backupOptions", "scheduleSet", "pendingItems", "historyList", "tempList",
        "restoreSettings", "nodeSettings", "extraFilters", "applicationType", "userName",
        "password", "destinationDir", "instanceName", "dbUser", "hostAddress", "timeoutSeconds",
        "transferSettings", "domainName", "includeAll", "sqlInstance", "sqlDatabase", "sqlUser",
        "recursive", "maxFileSize", "maxVersions", "maxEntries", "batchSize", "autoRetry",
        "scanning", "skipEmpty", "errorCount", "warningCount", "lastRunTime", "lastBackupTime",
        "serverName", "retentionDays", "autoSchedule", "calendarSettings", "scheduleInfo",
        "dateCode", "hostname", "available"
    };

    private static HashMap names = new HashMap();

    static
    {
        for (int i = 0; i < NAMES.length; i += 2)
        {
            names.put(NAMES[i], NAMES[i + 1]);
        }
    }

    private transient AppContext context;
    private String displayName = "";
    private String timeZone = "";
    // "USER-REMOVED" once the server has removed the user.
    private String status = "";
    // Granted by the server: the sets run at logout, the offline backup reminder, Exchange and
    // in-file delta.
    private boolean logoutBackup = false;
    private boolean offlineBackup = false;
    private boolean exchangeLicense = false;
    private boolean deltaLicense = false;

    public Profile2(AppContext context)
    {
        this.context = context;
        // A date the profile does not give is shown as none.
        setCreatedDate(new Date(0L));
        setLastBackupDate(new Date(0L));
        setExpiryDate(new Date(0L));
    }

    /**
     * Reads a profile from its XML form, as Profile.sys or the server's reply hold it.
     */
    public Profile2(AppContext context, InputStream in) throws IOException
    {
        this(context);
        Element root;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            root = factory.newDocumentBuilder().parse(in).getDocumentElement();
        }
        catch (Exception e)
        {
            throw new IOException("[Profile2] Cannot read the profile: " + e.getMessage());
        }
        // The server answers an error with another element, e.g. <Err><X>message</X></Err>.
        if (!"Profile".equals(root.getTagName()))
        {
            throw new IOException(root.getTextContent());
        }
        try
        {
            fill(this, root);
        }
        catch (Exception e)
        {
            throw new IOException("[Profile2] Cannot read the profile: " + e);
        }
    }

    public final String toXml()
    {
        StringBuffer b = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        write(b, "Profile", this, "");
        return b.toString();
    }

    public final void saveTo(File file) throws IOException
    {
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF8");
        try
        {
            w.write(toXml());
        }
        finally
        {
            w.close();
        }
    }

    // The names callers give the profile's fields.

    public final String getLoginName() { return getName(); }
    public final String getPassword() { return getDescription(); }
    public final String getTzName() { return getName(); }
    public final String getTzValue() { return getDescription(); }
    public final long getQuota() { return getVersion(); }
    public final ArrayList getContacts() { return getExcludes(); }
    public final String getDisplayName() { return displayName; }
    public final void setDisplayName(String s) { displayName = s; }
    public final String getTimeZone() { return timeZone; }
    public final void setTimeZone(String s) { timeZone = s; }
    public final String getStatus() { return status; }
    public final boolean isLogoutBackupEnabled() { return logoutBackup; }
    public final boolean isOfflineBackupEnabled() { return offlineBackup; }
    public final boolean hasExchangeLicense() { return exchangeLicense; }
    public final boolean isDeltaEnabled() { return deltaLicense; }
    public final boolean isLotusNotesEnabled() { return isSendReport(); }
    public final boolean isShadowSupported() { return isCompressData(); }

    // The backup sets: a set is found by its ID, lookupBackupSet and findBackupSetByName find it
    // by its name.
    public final ArrayList getBackupSets() { return getSources(); }
    public final ArrayList getBackupSetList() { return getSources(); }
    public final BackupSet getBackupSet(String id) { return findSourceById(id); }
    public final BackupSet findBackupSet(String id) { return findSourceById(id); }
    public final BackupSet findBackupSetById(String id) { return findSourceById(id); }
    public final BackupSet loadBackupSet(String id) { return findSourceById(id); }
    public final BackupSet lookupBackupSet(String name) { return findSourceByPath(name); }
    public final BackupSet findBackupSetByName(String name) { return findSourceByPath(name); }

    /**
     * The fields of a class and its superclasses that the XML form holds.
     */
    private static final ArrayList fields(Class c)
    {
        ArrayList list = new ArrayList();
        for (; c != null && c != Object.class; c = c.getSuperclass())
        {
            Field[] declared = c.getDeclaredFields();
            for (int i = declared.length - 1; i >= 0; i--)
            {
                int m = declared[i].getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !declared[i].isSynthetic()
                    && SKIPPED.indexOf(" " + declared[i].getName() + " ") == -1)
                {
                    declared[i].setAccessible(true);
                    list.add(0, declared[i]);
                }
            }
        }
        return list;
    }

    private static final String xmlName(Field f)
    {
        String owner = f.getDeclaringClass().getName();
        String name = (String) names.get(owner.substring(owner.lastIndexOf('.') + 1) + "." + f.getName());
        if (name == null)
        {
            name = Character.toUpperCase(f.getName().charAt(0)) + f.getName().substring(1);
        }
        return name;
    }

    private static final boolean isPlain(Class c)
    {
        return c.isPrimitive() || c == String.class || c == Date.class || Number.class.isAssignableFrom(c)
            || c == Boolean.class || c == Character.class;
    }

    private static final void attribute(StringBuffer b, String name, String value)
    {
        b.append(' ').append(name).append("=\"");
        text(b, value);
        b.append('"');
    }

    private static final void text(StringBuffer b, String value)
    {
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            if (c == '&') b.append("&amp;");
            else if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '"') b.append("&quot;");
            else if (c < ' ') b.append("&#").append((int) c).append(';');
            else b.append(c);
        }
    }

    /**
     * Writes an object, or a text item (o a String), or a missing item.
     */
    private static final void write(StringBuffer b, String tag, Object o, String indent)
    {
        b.append(indent).append('<').append(tag);
        if (o == null)
        {
            b.append(" Null=\"true\"/>\n");
            return;
        }
        if (o instanceof String)
        {
            b.append('>');
            text(b, (String) o);
            b.append("</").append(tag).append(">\n");
            return;
        }
        String type = o.getClass().getName();
        if (type.startsWith("unnamed."))
            type = type.substring(8);
        if (indent.length() > 0 && !type.equals(tag))
            attribute(b, "Class", type);
        StringBuffer children = new StringBuffer();
        ArrayList fields = fields(o.getClass());
        for (int i = 0; i < fields.size(); i++)
        {
            Field f = (Field) fields.get(i);
            Object value;
            try
            {
                value = f.get(o);
            }
            catch (IllegalAccessException e)
            {
                continue;
            }
            String name = xmlName(f);
            if (value == null)
                continue;
            else if (value instanceof Date)
                attribute(b, name, Long.toString(((Date) value).getTime()));
            else if (isPlain(value.getClass()))
                attribute(b, name, value.toString());
            else if (value.getClass().isArray())
            {
                // An item of an array of numbers or yes/no values is written as a text item.
                boolean primitive = value.getClass().getComponentType().isPrimitive();
                for (int j = 0; j < Array.getLength(value); j++)
                    write(children, name, primitive ? Array.get(value, j).toString() : Array.get(value, j), indent + "  ");
            }
            else if (value instanceof Collection)
            {
                for (Iterator j = ((Collection) value).iterator(); j.hasNext(); )
                    write(children, name, j.next(), indent + "  ");
            }
            else
                write(children, name, value, indent + "  ");
        }
        if (children.length() == 0)
            b.append("/>\n");
        else
            b.append(">\n").append(children).append(indent).append("</").append(tag).append(">\n");
    }

    /**
     * Sets each field of o that the element gives.
     */
    private final void fill(Object o, Element e) throws Exception
    {
        ArrayList fields = fields(o.getClass());
        for (int i = 0; i < fields.size(); i++)
        {
            Field f = (Field) fields.get(i);
            f.set(o, read(e, f, f.get(o)));
        }
    }

    /**
     * The value the element gives for a field, or the given default when it gives none.
     */
    private final Object read(Element e, Field f, Object value) throws Exception
    {
        String name = xmlName(f);
        Class type = f.getType();
        if (isPlain(type))
        {
            if (!e.hasAttribute(name))
                return value;
            return parse(type, e.getAttribute(name));
        }
        ArrayList items = new ArrayList();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element && name.equals(n.getNodeName()))
                items.add(readItem((Element) n));
        }
        if (items.isEmpty())
            return value;
        if (type.isArray())
        {
            Object array = Array.newInstance(type.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++)
                Array.set(array, i, type.getComponentType().isPrimitive() ? parse(type.getComponentType(), (String) items.get(i)) : items.get(i));
            return array;
        }
        if (type.isAssignableFrom(ArrayList.class))
            return items;
        return items.get(0);
    }

    /**
     * The value of a text, number, yes/no or date field that its text gives.
     */
    private static final Object parse(Class type, String s)
    {
        if (type == String.class) return s;
        if (type == Date.class) return new Date(Long.parseLong(s));
        if (type == boolean.class || type == Boolean.class) return Boolean.valueOf(s);
        if (type == int.class || type == Integer.class) return Integer.valueOf(s);
        if (type == long.class || type == Long.class) return Long.valueOf(s);
        if (type == double.class || type == Double.class) return Double.valueOf(s);
        if (type == float.class || type == Float.class) return Float.valueOf(s);
        if (type == short.class || type == Short.class) return Short.valueOf(s);
        if (type == byte.class || type == Byte.class) return Byte.valueOf(s);
        return Character.valueOf(s.charAt(0));
    }

    private static final boolean hasElements(Element e)
    {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n instanceof Element)
                return true;
        }
        return false;
    }

    private final Object readItem(Element e) throws Exception
    {
        if (e.hasAttribute("Null"))
            return null;
        if (e.getAttributes().getLength() == 0 && !hasElements(e))
            return e.getTextContent();
        String type = e.hasAttribute("Class") ? e.getAttribute("Class") : e.getTagName();
        Class c = Class.forName("unnamed." + type);
        if (c == BackupSet.class)
            return readBackupSet(e);
        Constructor constructor = c.getDeclaredConstructor(new Class[0]);
        constructor.setAccessible(true);
        Object o = constructor.newInstance(new Object[0]);
        fill(o, e);
        return o;
    }

    /**
     * A backup set is made by its full constructor, which also works out whether the set belongs
     * to this computer; the fields the constructor does not take are set after.
     */
    private final BackupSet readBackupSet(Element e) throws Exception
    {
        BackupSet defaults = new BackupSet(context);
        Class[] types = new Class[BACKUP_SET_FIELDS.length + 1];
        Object[] values = new Object[types.length];
        types[0] = AppContext.class;
        values[0] = context;
        for (int i = 0; i < BACKUP_SET_FIELDS.length; i++)
        {
            Field f = BackupSet.class.getDeclaredField(BACKUP_SET_FIELDS[i]);
            f.setAccessible(true);
            types[i + 1] = f.getType();
            values[i + 1] = read(e, f, f.get(defaults));
        }
        BackupSet set = (BackupSet) BackupSet.class.getConstructor(types).newInstance(values);
        ArrayList fields = fields(BackupSet.class);
        for (int i = 0; i < fields.size(); i++)
        {
            Field f = (Field) fields.get(i);
            if (!Arrays.asList(BACKUP_SET_FIELDS).contains(f.getName()))
                f.set(set, read(e, f, f.get(set)));
        }
        return set;
    }
}
