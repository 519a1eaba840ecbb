/*
 * Holds one backup profile's settings and run statistics as plain fields with getters and setters,
 * plus the lists of source backup sets and exclusions. Yes/no options are stored as the strings Y
 * and N: the flag getters and setters pass the string through unchanged, each is method is true
 * only for exactly Y, and most options also have a boolean setter that writes Y or N. Two profiles
 * are equal when their names are equal, and source sets are found by a linear search on id or
 * name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

public class Profile
{
    /**
     * Public array of three prompt mode labels; nothing else in this class reads it.
     */
    public static final String promptModes[] = {"Auto", "Prompt", "Never"};

    private String name;
    private String description;
    private String owner;
    private String comment;
    private String location;
    private String schedule;
    private String destination;
    /**
     * Size, count and time values are stored exactly as given; no setter checks ranges or units.
     */
    private long sizeLimit;
    private long fileCount;
    private long totalSize;
    private long elapsedTime;
    private long lastRunTime;
    private long retention;
    private Date createdDate;
    private Date lastBackupDate;
    private Date expiryDate;
    /**
     * Start and end times are separate fields; elapsedTime is not computed from them here.
     */
    private long startTime;
    private long endTime;
    private long usedSpace;
    private long freeSpace;
    private String note;
    private long version;
    private String hostName;
    private String userName;
    /**
     * Every flag string starts as N, so each is method returns false until a setter writes Y.
     */
    private String mssqlEnabled = "N";
    private String purgeOld = "N";
    private String skipLocked = "N";
    private String emailReport = "N";
    private String sendReport = "N";
    private String syncEnabled = "N";
    private String retryOnFail = "N";
    private String compressData = "N";
    private String encryptData = "N";
    private String includeSubfolders = "N";
    private int retryCount;
    private long maxSize;
    private long minSize;
    private int priority;
    private String trialMode = "N";
    /**
     * Starts at -1 rather than 0 and is returned unchanged by getThreadLimit until set.
     */
    private int threadLimit = -1;
    private int queueIndex = 0;
    private String archived = "N";
    private long bytesSent = 0;
    private long bytesReceived = 0;

    /**
     * Both lists start empty and non-null; the setters below may replace them with any list
     * reference, including null.
     */
    private ArrayList sources = new ArrayList();
    private ArrayList excludes = new ArrayList();

    public final boolean equals(Object obj)
    {
        // Only the name takes part, so two profiles with different settings but the same name are
        // equal. This profile's name must be set because it is dereferenced; the other's may be
        // null, which gives false.
        if (obj == null || obj instanceof Profile == false)
        {
            return false;
        }

        Profile p = (Profile) obj;
        return this.name.equals(p.getName());
    }

    public final String getName()
    {
        return name;
    }

    /**
     * Changing the name changes which profiles this one equals.
     */
    public final void setName(String s)
    {
        name = s;
    }

    public final String getDescription()
    {
        return description;
    }

    public final void setDescription(String s)
    {
        description = s;
    }

    public final String getOwner()
    {
        return owner;
    }

    public final void setOwner(String s)
    {
        owner = s;
    }

    public final long getVersion()
    {
        return version;
    }

    public final void setVersion(long l)
    {
        version = l;
    }

    public final Date getLastBackupDate()
    {
        return lastBackupDate;
    }

    /**
     * Dates are kept by reference, so changing the Date object afterwards also changes the
     * profile's value.
     */
    public final void setLastBackupDate(Date date)
    {
        lastBackupDate = date;
    }

    public final Date getCreatedDate()
    {
        return createdDate;
    }

    public final void setCreatedDate(Date date)
    {
        createdDate = date;
    }

    public final long getStartTime()
    {
        return startTime;
    }

    public final void setStartTime(long l)
    {
        startTime = l;
    }

    public final long getUsedSpace()
    {
        return usedSpace;
    }

    public final void setUsedSpace(long l)
    {
        usedSpace = l;
    }

    public final long getEndTime()
    {
        return endTime;
    }

    public final void setEndTime(long l)
    {
        endTime = l;
    }

    public final long getFreeSpace()
    {
        return freeSpace;
    }

    public final void setFreeSpace(long l)
    {
        freeSpace = l;
    }

    public final long getSizeLimit()
    {
        return sizeLimit;
    }

    public final void setSizeLimit(long l)
    {
        sizeLimit = l;
    }

    public final long getFileCount()
    {
        return fileCount;
    }

    public final void setFileCount(long l)
    {
        fileCount = l;
    }

    public final long getTotalSize()
    {
        return totalSize;
    }

    public final void setTotalSize(long l)
    {
        totalSize = l;
    }

    public final long getElapsedTime()
    {
        return elapsedTime;
    }

    public final void setElapsedTime(long l)
    {
        elapsedTime = l;
    }

    public final long getLastRunTime()
    {
        return lastRunTime;
    }

    public final void setLastRunTime(long l)
    {
        lastRunTime = l;
    }

    public final long getRetention()
    {
        return retention;
    }

    public final void setRetention(long l)
    {
        retention = l;
    }

    public final String getDestination()
    {
        return destination;
    }

    public final void setDestination(String destination)
    {
        this.destination = destination;
    }

    public final String getSchedule()
    {
        return schedule;
    }

    public final void setSchedule(String schedule)
    {
        this.schedule = schedule;
    }

    /**
     * True only for the exact string Y; y, Yes or null all give false.
     */
    public final boolean isMssqlEnabled()
    {
        return "Y".equals(mssqlEnabled);
    }

    public final String getMssqlEnabledFlag()
    {
        return mssqlEnabled;
    }

    /**
     * Stores the string without checking it, so a value other than Y reads back unchanged here but
     * as false from isMssqlEnabled.
     */
    public final void setMssqlEnabledFlag(String flag)
    {
        mssqlEnabled = flag;
    }

    public final boolean isPurgeOld()
    {
        return "Y".equals(purgeOld);
    }

    public final String getPurgeOldFlag()
    {
        return purgeOld;
    }

    /**
     * Like the MSSQL option, purge-old and skip-locked are set only through their flag strings and
     * have no boolean setter.
     */
    public final void setPurgeOldFlag(String flag)
    {
        purgeOld = flag;
    }

    public final boolean isSkipLocked()
    {
        return "Y".equals(skipLocked);
    }

    public final String getSkipLockedFlag()
    {
        return skipLocked;
    }

    public final void setSkipLockedFlag(String flag)
    {
        skipLocked = flag;
    }

    public final boolean isEmailReport()
    {
        return "Y".equals(emailReport);
    }

    public final String getEmailReportFlag()
    {
        return emailReport;
    }

    /**
     * Maps true to Y and false to N through the string setter, so both kinds of setter end in the
     * same field.
     */
    public final void setEmailReport(boolean flag)
    {
        setEmailReportFlag(flag ? "Y" : "N");
    }

    public final void setEmailReportFlag(String flag)
    {
        emailReport = flag;
    }

    public final boolean isSendReport()
    {
        return "Y".equals(sendReport);
    }

    public final String getSendReportFlag()
    {
        return sendReport;
    }

    public final void setSendReport(boolean flag)
    {
        setSendReportFlag(flag ? "Y" : "N");
    }

    public final void setSendReportFlag(String flag)
    {
        sendReport = flag;
    }

    public final boolean isSyncEnabled()
    {
        return "Y".equals(syncEnabled);
    }

    public final String getSyncEnabledFlag()
    {
        return syncEnabled;
    }

    public final void setSyncEnabled(boolean flag)
    {
        setSyncEnabledFlag(flag ? "Y" : "N");
    }

    public final void setSyncEnabledFlag(String flag)
    {
        syncEnabled = flag;
    }

    public final boolean isRetryOnFail()
    {
        return "Y".equals(retryOnFail);
    }

    public final String getRetryOnFailFlag()
    {
        return retryOnFail;
    }

    public final void setRetryOnFail(boolean flag)
    {
        setRetryOnFailFlag(flag ? "Y" : "N");
    }

    public final void setRetryOnFailFlag(String flag)
    {
        retryOnFail = flag;
    }

    public final boolean isCompressData()
    {
        return "Y".equals(compressData);
    }

    public final String getCompressDataFlag()
    {
        return compressData;
    }

    public final void setCompressData(boolean flag)
    {
        setCompressDataFlag(flag ? "Y" : "N");
    }

    public final void setCompressDataFlag(String flag)
    {
        compressData = flag;
    }

    public final boolean isEncryptData()
    {
        return "Y".equals(encryptData);
    }

    public final String getEncryptDataFlag()
    {
        return encryptData;
    }

    public final void setEncryptData(boolean flag)
    {
        setEncryptDataFlag(flag ? "Y" : "N");
    }

    public final void setEncryptDataFlag(String flag)
    {
        encryptData = flag;
    }

    public final boolean isIncludeSubfolders()
    {
        return "Y".equals(includeSubfolders);
    }

    public final String getIncludeSubfoldersFlag()
    {
        return includeSubfolders;
    }

    public final void setIncludeSubfolders(boolean flag)
    {
        setIncludeSubfoldersFlag(flag ? "Y" : "N");
    }

    public final void setIncludeSubfoldersFlag(String flag)
    {
        includeSubfolders = flag;
    }

    public final String getNote()
    {
        return note;
    }

    public final void setNote(String note)
    {
        this.note = note;
    }

    public final String getHostName()
    {
        return hostName;
    }

    public final void setHostName(String h)
    {
        hostName = h;
    }

    public final String getUserName()
    {
        return userName;
    }

    public final void setUserName(String h)
    {
        userName = h;
    }

    public final String getComment()
    {
        return comment;
    }

    public final void setComment(String c)
    {
        comment = c;
    }

    public final String getLocation()
    {
        return location;
    }

    public final void setLocation(String h)
    {
        location = h;
    }

    public final Date getExpiryDate()
    {
        return expiryDate;
    }

    public final void setExpiryDate(Date date)
    {
        expiryDate = date;
    }

    /**
     * Returns the profile's own list, not a copy, so changes the caller makes change the profile.
     */
    public final ArrayList getExcludes()
    {
        return excludes;
    }

    public final void setExcludes(ArrayList excludes)
    {
        this.excludes = excludes;
    }

    /**
     * The same live list that findSourceById and findSourceByPath search; every element must be a
     * BackupSet or those searches fail on the cast.
     */
    public final ArrayList getSources()
    {
        return sources;
    }

    /**
     * Walks sources in order and returns the first set whose id equals the argument, or null when
     * none matches or the list is empty; a duplicate id later in the list is never returned.
     */
    public final BackupSet findSourceById(String id)
    {
        BackupSet bset = null;
        BackupSet tempBSet = null;
        for (int i = 0; i < sources.size(); i++)
        {
            tempBSet = (BackupSet) sources.get(i);
            if (tempBSet.getBackupSetId().equals(id))
            {
                bset = tempBSet;
                break;
            }
        }
        return bset;
    }

    /**
     * Compares the argument with each set's getName, with the same first-match and
     * null-on-no-match rules as findSourceById.
     */
    public final BackupSet findSourceByPath(String path)
    {
        BackupSet bset = null;
        BackupSet tempBSet = null;
        for (int i = 0; i < sources.size(); i++)
        {
            tempBSet = (BackupSet) sources.get(i);
            if (tempBSet.getName().equals(path))
            {
                bset = tempBSet;
                break;
            }
        }
        return bset;
    }

    /**
     * Keeps the caller's list itself; later changes to it show up in the profile and in its
     * searches.
     */
    public final void setSources(ArrayList sources)
    {
        this.sources = sources;
    }

    /**
     * Returns the same fixed text for every profile, whatever its name.
     */
    public final String toString()
    {
        return "Profile";
    }

    public final void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    public final int getRetryCount()
    {
        return retryCount;
    }

    /**
     * No relation between minimum and maximum size is enforced; either may be set above the other.
     */
    public final void setMaxSize(long l)
    {
        maxSize = l;
    }

    public final long getMaxSize()
    {
        return maxSize;
    }

    public final void setPriority(int p)
    {
        priority = p;
    }

    public final int getPriority()
    {
        return priority;
    }

    public final void setMinSize(long l)
    {
        minSize = l;
    }

    public final long getMinSize()
    {
        return minSize;
    }

    public final void setThreadLimit(int limit)
    {
        threadLimit = limit;
    }

    public final int getThreadLimit()
    {
        return threadLimit;
    }

    /**
     * Trial mode has only this boolean setter and an is method; the stored string is not exposed.
     */
    public final void setTrialMode(boolean b)
    {
        trialMode = b ? "Y" : "N";
    }

    public final boolean isTrialMode()
    {
        return "Y".equals(trialMode);
    }

    public final void setQueueIndex(int index)
    {
        queueIndex = index;
    }

    public final int getQueueIndex()
    {
        return queueIndex;
    }

    /**
     * Byte counters start at 0 and are replaced, not added to, by their setters; any summing is
     * left to the caller.
     */
    public final long getBytesSent()
    {
        return bytesSent;
    }

    public final void setBytesSent(long l)
    {
        bytesSent = l;
    }

    public final long getBytesReceived()
    {
        return bytesReceived;
    }

    public final void setBytesReceived(long l)
    {
        bytesReceived = l;
    }
}
