/*
 * Holds the metadata of one stored backup file and moves it to and from a 1536-byte header. The
 * header lives in the file plus a sibling file at the same path with ".att" appended. load fills
 * the fields from header properties and save writes them back through a RandomAccessFile, so both
 * need the file set first, either by the File constructor or by setFile. Text values are kept in
 * compact form: type codes as an index into TYPE_CODES, job stamps as 14-digit longs via encodeJob
 * and decodeJob, and the FPMIT text as an id in a per-instance StringPool. Times and sizes that
 * are empty or unparsable become -1, which several getters print as "0".
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * BackupFile represents a backup file object.
 */
public class BackupFile implements BackupSource
{
    /**
     * Position in this array is the stored type index: T=0, C=1, F=2, CD=3, D=4, I=5.
     * setOriginalType and getOriginalTypeString use the same numbers, so reordering the array
     * breaks both.
     */
    private static final String[] TYPE_CODES = new String[] { "T", "C", "F", "CD", "D", "I"};
    public static final BackupFileComparator codec = new BackupFileComparator();
    /**
     * This field holds the CLIENT value of this instance, set by the constructor and by load.
     */
    private String client = "400";
    private File file = null;
    private String clientPath = "";
    private MailInfo mailInfo = null;
    /**
     * Each instance has its own pool, and fpmit holds only the id this pool returned, so the text
     * can only be read back through this same pool.
     */
    private StringPool fpmitCodec = new StringPool();
    /**
     * Index into TYPE_CODES; the default 0 makes a new instance type "T" until setType matches a
     * code.
     */
    private byte typeIndex = 0;
    /**
     * Encoded job stamp: -1 for none, -2 for Dummy, 0 for Current, otherwise the 14 digits of the
     * hyphenated form.
     */
    private long jobTime = 0L;
    private long lastTime = 0L;
    private long checksum = -1L;
    private long originalSize = -1L;
    private long cryptoTime = 0L;
    private boolean complete = false;
    private boolean valid = true;
    /**
     * The default 1536 is the same number as the header length passed to FileHeader in load, save
     * and newBuffer.
     */
    private long size = 1536L;
    private int dno = -1;
    private int dbz = -1;
    private long parentJob = 0L;
    private long fbj = -1L;
    /**
     * Uses the same numbering as typeIndex, plus -1 when no ORGTYPE was read; save writes -1 as an
     * empty ORGTYPE.
     */
    private byte originalType = 0;
    private int fpmit = -1;
    private long aosize = 0L;
    private String etype = "";
    private String encryptKey = "";
    private long fileTime = 0L;
    private long previousTime = 0L;
    private long ftpTime = -1L;
    private File attFile = null;

    public BackupFile()
    {
    }

    public BackupFile(File file)
        throws IOException
    {
        this.file = file;
        load();
    }

    /**
     * Delegates with no parent job, dno and dbz of -1, FBJ of "-1", no mail data and an empty
     * encryption key.
     */
    public BackupFile(String type, String job, String clientPath, String last, long checksum,
        String crypto, boolean complete, String clientVersion, long size, long originalSize, String fpmit, String etype, String aosize)
    {
        this(type, job, clientPath, last, checksum, crypto, complete, clientVersion,
             size, originalSize, "", -1, -1, "-1", "", "", "", "", "", "", fpmit, etype, aosize, "");
    }

    /**
     * Job strings go through encodeJob, so a malformed job, parent job or FBJ throws
     * RuntimeException here. The original type is copied from the type just set. A null or empty
     * mailId leaves the instance without mail data, so every mail getter returns an empty string.
     */
    public BackupFile(String type, String job, String clientPath, String last, long checksum, String crypto, 
        boolean complete, String clientVersion, long size, long originalSize, String parentJob, int dno, int dbz, String BatchBackupJob,
        String mailId, String mailFrom, String mailTo, String mailSubject,
        String mailReceiveDate, String mailSendDate, String fpmitValue,
        String etype, String aosize, String encryptKey)
    {
        setType(type);
        setJob(job);
        this.clientPath = clientPath;
        setLast(last);
        this.checksum = checksum;
        setCrypto(crypto);
        this.complete = complete;
        // This sets the value that getClient returns for this BackupFile.
        this.client = clientVersion;
        this.size = size;
        this.originalSize = originalSize;
        setParentJob(parentJob);
        this.dno = dno;
        this.dbz = dbz;
        setFbj(BatchBackupJob);
        setOriginalType(getType());
        if(mailId == null || "".equals(mailId))
        {
            this.mailInfo = null;
        } else
        {
            this.mailInfo = new MailInfo(mailId, mailFrom, mailTo, mailSubject, mailReceiveDate, mailSendDate);
        }
        fpmit = fpmitCodec.intern(fpmitValue);
        setEtype(etype);
        setAosize(aosize);
        this.encryptKey = encryptKey;
    }

    /**
     * Linear search over TYPE_CODES. A null or unknown code matches nothing and leaves typeIndex
     * as it was, so on a new instance it reads back as "T".
     */
    public final void setType(String type)
    {
        for(byte i = 0; i < TYPE_CODES.length; i++)
        {
            if(TYPE_CODES[i].equals(type))
            {
                typeIndex = i;
                return;
            }
        }

    }

    public final String getType()
    {
        return typeName(typeIndex);
    }

    /**
     * Throws RuntimeException unless jobTime is -1, -2, 0 or at least 19700101000000.
     */
    public final String getJobString()
    {
        return decodeJob(jobTime);
    }

    public final void setJob(String job)
    {
        jobTime = encodeJob(job);
    }

    /**
     * -1, from empty or unparsable input, prints as "0", so save cannot tell it apart from a real
     * 0.
     */
    public final String getLast()
    {
        return lastTime == -1L ? "0" : Long.toString(lastTime);
    }

    /**
     * Null also ends at -1, because Long.parseLong(null) throws NumberFormatException.
     */
    public final void setLast(String s)
    {
        if("".equals(s))
        {
            lastTime = -1L;
            return;
        }
        try
        {
            lastTime = Long.parseLong(s);
        }
        catch(NumberFormatException _ex)
        {
            lastTime = -1L;
        }
    }

    public final String getCrypto()
    {
        return cryptoTime == -1L ? "0" : Long.toString(cryptoTime);
    }

    /**
     * Same rules as setLast: empty, null or non-numeric text gives -1, which getCrypto prints as
     * "0".
     */
    public final void setCrypto(String crypto)
    {
        if("".equals(crypto))
        {
            cryptoTime = -1L;
            return;
        }
        try
        {
            cryptoTime = Long.parseLong(crypto);
        }
        catch(NumberFormatException _ex)
        {
            cryptoTime = -1L;
        }
    }
    
    public final void setParentJob(String parentJob)
    {
        this.parentJob = encodeJob(parentJob);
    }

    public final String getParentJob()
    {
        return decodeJob(parentJob);
    }
    
    public final String getFbj() 
    {
        return decodeJob(fbj);
    }

    public final void setFbj(String job) 
    {
        this.fbj = encodeJob(job);
    }

    /**
     * Maps a type code to its TYPE_CODES index; any other text, null included, gives -1.
     */
    private final void setOriginalType(String type)
    {
        if("T".equals(type))
        {
            originalType = 0;
        } else
        if("F".equals(type))
        {
            originalType = 2;
        } else
        if("D".equals(type))
        {
            originalType = 4;
        } else
        if("I".equals(type))
        {
            originalType = 5;
        } else
        if("C".equals(type))
        {
            originalType = 1;
        } else
        if("CD".equals(type))
        {
            originalType = 3;
        } else
        {
            originalType = -1;
        }
    }

    /**
     * Inverse of setOriginalType, with -1 giving an empty string. save uses it for ORGTYPE, and
     * load leaves originalType unchanged when it reads that empty string back.
     */
    private final String getOriginalTypeString()
    {
        String type = null;
        if(originalType == -1)
            type = "";
        else
        if(originalType == 0)
            type = "T";
        else
        if(originalType == 2)
            type = "F";
        else
        if(originalType == 4)
            type = "D";
        else
        if(originalType == 5)
            type = "I";
        else
        if(originalType == 1)
            type = "C";
        else
        if(originalType == 3)
            type = "CD";
        else
            throw new RuntimeException("[BackupFile.getOriginalType] Incorrect backup file type for ClientPath='" + clientPath + "'" + " Type=" + "'" + typeIndex + "'");
        return type;
    }
    
    public final void setEtype(String etype){
        if(etype == null){
            this.etype = "";
            return;
        }
        
        this.etype = etype;
    }
    
    public final String getEtype(){
        return etype;
    }

    /**
     * Null, empty or non-numeric text stores -1. load stores 0 instead when AOSIZE is absent, and
     * getAosizeString prints both -1 and 0 as "0".
     */
    public final void setAosize(String aosize)
    {
        if(aosize == null || "".equals(aosize))
        {
            this.aosize = -1L;
        } else
        {
            try
            {
                this.aosize = Long.parseLong(aosize);
            }
            catch(NumberFormatException _ex)
            {
                this.aosize = -1L;
            }
        }
    }

    public final String getAosizeString()
    {
        return aosize == -1L ? "0" : Long.toString(aosize);
    }

    public final void setFileTime(long fileTime)
    {
        this.fileTime = fileTime;
    }

    public final long getFileTime()
    {
        return fileTime;
    }

    public final void setPreviousTime(long previousTime)
    {
        this.previousTime = previousTime;
    }

    public final long getPreviousTime()
    {
        return previousTime;
    }

    public final long getFtpTime()
    {
        return ftpTime;
    }

    public final void setFtpTime(long ftpTime)
    {
        this.ftpTime = ftpTime;
    }
    
    /**
     * Builds a lookup entry with only a path, a fixed raw job stamp and a type. "T" gives index 0,
     * and anything else, null included, gives index 1 (C). No file is set, so load and save do
     * nothing on it.
     */
    public static final BackupFile createForPath(String clientPath, String type)
    {
        BackupFile backupFile = new BackupFile();
        backupFile.clientPath = clientPath;
        backupFile.jobTime = 19700100999999L;
        if("T".equals(type))
        {
            backupFile.typeIndex = 0;
        }
        else
        {
            backupFile.typeIndex = 1;
        }
        return backupFile;
    }

    /**
     * Inverse of encodeJob: -1, -2 and 0 give "-1", "Dummy" and "Current". Other values below
     * 19700101000000 throw. The rest have their first 14 digits split 4-2-2-2-2-2 with hyphens, so
     * 99999999999999 becomes "9999-99-99-99-99-99".
     */
    private static final String decodeJob(long time)
    {
        if(time == -1L)
            return "-1";
        else
        if(time == -2L)
            return "Dummy";
        else
        if(time == 0L)
            return "Current";
        else 
        if(time < 19700101000000L)
        {
            throw new RuntimeException("[BackupFile.decodeBackupJob]" + Long.toString(time) + " is not a valid backup job");
        }
        else 
        {
            String newTime = Long.toString(time);
            return newTime.substring(0, 4) + "-" + newTime.substring(4, 6) + "-" + newTime.substring(6, 8) 
            + "-" + newTime.substring(8, 10) + "-" + newTime.substring(10, 12)  + "-" + newTime.substring(12, 14);
        } 
    }

    /**
     * Null or empty text gives -1. Otherwise hyphens are removed and the digits parsed, so
     * "9999-99-99-99-99-99" gives 99999999999999. Text that does not parse throws
     * RuntimeException, and so does a number below 19700101000000; that range check throws outside
     * the NumberFormatException handler, so its own message propagates.
     */
    private static final long encodeJob(String time)
    {
        long job;
        if(time == null || "".equals(time))
        {
            job = -1L;
        }
        else 
        {
            if("Dummy".equals(time))
                job = -2L;
            else
            if("-1".equals(time))
                job = -1L;
            else 
            if("Current".equals(time))
            {
                job = 0L;
            }
            else
            {
                String time2 = StringUtil.replaceString(time, "-", "");
                try
                {
                    job = Long.parseLong(time2);
                    if(job < 19700101000000L)
                    {
                        throw new RuntimeException(Long.toString(job) + " is not a valid backup job");
                    }
                } 
                catch(NumberFormatException _ex)
                {
                    throw new RuntimeException("[BackupFile.encodeBackupJob] '" + time + "' is not a valid backup job");
                }
            }
        }
        return job;
    }

    public static final String hashPath(String clientPath)
    {
        return FileUtil.getParentPath(clientPath);
    }

    public final long getSize()
    {
        return size;
    }

    public final void setSize(long l)
    {
        size = l;
    }

    public final long getChecksum()
    {
        return checksum;
    }

    public final void setChecksum(long checksum)
    {
        this.checksum = checksum;
    }

    public final long getOriginalSize()
    {
        return originalSize;
    }

    /**
     * True only for type index 0, the code "T".
     */
    public final boolean isTransfer()
    {
        return "T".equals(typeName(typeIndex));
    }

    public final String getClientPath()
    {
        return clientPath;
    }

    public final boolean isComplete()
    {
        return complete;
    }

    public final void setComplete(boolean complete)
    {
        this.complete = complete;
    }

    public final String getClient()
    {
        return client;
    }

    /**
     * Does nothing while file is null. The .att path is resolved once and kept. Order matters:
     * TYPE is applied first and a non-empty ORGTYPE then overwrites typeIndex, so ORGTYPE wins
     * when both are present.
     */
    public final void load()
        throws IOException
    {
        if(file == null)
        {
            return;
        }
        if(attFile == null)
        {
            attFile = getAttFile(file);
        }
        FileHeader fileHeader = new FileHeader(file, attFile, 1536, null);
        fileHeader.read();
        setType(fileHeader.getProperty("TYPE"));
        clientPath = fileHeader.getProperty("FULLPATH");
        jobTime = encodeJob(fileHeader.getProperty("JOB"));
        setLast(fileHeader.getProperty("LAST"));
        String s = fileHeader.getProperty("CHKSUM");
        try
        {
            // A null, empty or non-numeric CHKSUM gives -1.
            checksum = s != null && !"".equals(s) ? Long.parseLong(s) : -1L;
        }
        catch(NumberFormatException _ex)
        {
            checksum = -1L;
        }
        setCrypto(fileHeader.getProperty("CRYPTO"));
        complete = "T".equals(fileHeader.getProperty("COMPLETE"));
        String clientVersion = fileHeader.getProperty("CLIENT");
        client = clientVersion;
        s = fileHeader.getProperty("SIZE");
        try
        {
            size = s != null && !"".equals(s) ? Long.parseLong(s) : -1L;
        }
        catch(NumberFormatException _ex)
        {
            size = -1L;
        }
        String s2 = fileHeader.getProperty("OSIZE");
        try
        {
            // Only null is tested here; an empty OSIZE fails parseLong and also ends at -1.
            originalSize = s2 == null ? -1L : Long.parseLong(s2);
        }
        catch(NumberFormatException _ex)
        {
            originalSize = -1L;
        }
        String s3 = fileHeader.getProperty("DNO");
        // DNO and DBZ have no NumberFormatException handler, so non-numeric text makes load throw
        // after the earlier fields are already set.
        dno = s3 == null ||"".equals(s3) ? -1 : Integer.parseInt(s3);
        String s4 = fileHeader.getProperty("DBZ");
        dbz = s4 == null || "".equals(s4) ? -1 : Integer.parseInt(s4);
        
        String batchBackupJob = fileHeader.getProperty("FBJ");
        // An absent FBJ means -1. Text that is present goes through encodeJob, where empty also
        // gives -1, and the "-1" that save writes reads back as -1.
        if (batchBackupJob == null)
        {
            fbj = -1L;
        }
        else 
        {
            setFbj(batchBackupJob);    
        }
        
        String originalType = fileHeader.getProperty("ORGTYPE");
        // An absent ORGTYPE sets originalType to -1; an empty one leaves both originalType and
        // typeIndex as they were.
        if(originalType == null)
            this.originalType = -1;
        else
        if(!"".equals(originalType))
        {
            setOriginalType(originalType);
            setType(originalType);
        }
        String mailId = fileHeader.getProperty("MID");
        // Any MID present, even an empty one, creates mail info from the M* properties. The
        // constructor, by contrast, treats an empty id as no mail.
        if(mailId == null)
        {
            mailInfo = null;
        } else
        {
            String mailFrom = fileHeader.getProperty("MFROM");
            String mailTo = fileHeader.getProperty("MTO");
            String mailSubject = fileHeader.getProperty("MSUB");
            String mailReceiveDate = fileHeader.getProperty("MRDATE");
            String mailSendDate = fileHeader.getProperty("MSDATE");
            mailInfo = new MailInfo(mailId, mailFrom, mailTo, mailSubject, mailReceiveDate, mailSendDate);
        }
        String fpmitValue = fileHeader.getProperty("FPMIT");
        fpmit = fpmitCodec.intern(fpmitValue);
        
        String etypeVal = fileHeader.getProperty("ETYPE");
        // An absent ETYPE keeps the current etype.
        if(etypeVal == null){
            String emptyEtype = "";
        }else{
            this.setEtype(etypeVal);
        }
        
        String AosizeVal = fileHeader.getProperty("AOSIZE");
        if(AosizeVal == null)
            aosize = 0L;
        else
            this.setAosize(AosizeVal);
        this.encryptKey = fileHeader.getProperty("ENCRYPT_KEY");
        if (encryptKey == null)
        {
            encryptKey = "";
        }
    }

    public final int getDno()
    {
        return dno;
    }

    public final int getDbz()
    {
        return dbz;
    }

    /**
     * Writes every field into a fresh header and hands it to writeData on the given
     * RandomAccessFile; with no file set it prints a message and writes nothing. LAST and CRYPTO
     * go through their getters, so -1 is written as "0", while CHKSUM is written as its raw
     * number, -1 included. getJobString throws if jobTime is not a valid stamp, so save then fails
     * before writing.
     */
    public final void save(RandomAccessFile raf)
        throws IOException
    {
        if(file == null)
        {
            System.out.println("fBackupFile is null");
            return;
        }
        // The .att path is recomputed here rather than taken from the one cached by load.
        File attFile = getAttFile(file);
        FileHeader fileHeader = new FileHeader(file, attFile, 1536, null);
        fileHeader.setProperty("FULLPATH", clientPath);
        fileHeader.setProperty("TYPE", getType());
        fileHeader.setProperty("COMPLETE", complete ? "T" : "F");
        fileHeader.setProperty("JOB", getJobString());
        fileHeader.setProperty("CLIENT", client);
        fileHeader.setProperty("LAST", getLast());
        fileHeader.setProperty("CHKSUM", Long.toString(checksum));
        fileHeader.setProperty("CRYPTO", getCrypto());
        fileHeader.setNumber("SIZE", size);
        fileHeader.setNumber("OSIZE", originalSize);
        fileHeader.setNumber("DNO", dno);
        fileHeader.setNumber("DBZ", dbz);
        fileHeader.setProperty("FBJ", decodeJob(fbj));
        fileHeader.setProperty("ORGTYPE", getOriginalTypeString());
        fileHeader.setProperty("MID", mailInfo == null ? "" : mailInfo.id);
        fileHeader.setProperty("MFROM", mailInfo == null ? "" : mailInfo.from);
        fileHeader.setProperty("MTO", mailInfo == null ? "" : mailInfo.to);
        fileHeader.setProperty("MSUB", mailInfo == null ? "" : mailInfo.subject);
        fileHeader.setProperty("MRDATE", mailInfo == null ? "" : mailInfo.receiveDate);
        fileHeader.setProperty("MSDATE", mailInfo == null ? "" : mailInfo.sendDate);
        fileHeader.setProperty("FPMIT", fpmitCodec.getString(fpmit));
        
        fileHeader.setProperty("ETYPE", getEtype());
        
        fileHeader.setProperty("AOSIZE", getAosizeString());
        
        fileHeader.setProperty("ENCRYPT_KEY", encryptKey);
        
        fileHeader.writeData(raf);
    }

    public final File getFile()
    {
        return file;
    }

    public final void setFile(File file)
    {
        this.file = file;
    }

    /**
     * Appends ".att" to the absolute path, so "/data/x.bak" gives "/data/x.bak.att".
     */
    public final File getAttFile(File file)
    {
        String path = file.getAbsolutePath() + ".att";
        return new File(path);
    }

    public final String getMailId()
    {
        return mailInfo == null ? "" : mailInfo.id;
    }

    public final String getMailFrom()
    {
        return mailInfo == null ? "" : mailInfo.from;
    }

    public final String getMailTo()
    {
        return mailInfo == null ? "" : mailInfo.to;
    }

    public final String getMailSubject()
    {
        return mailInfo == null ? "" : mailInfo.subject;
    }

    public final String getMailReceiveDate()
    {
        return mailInfo == null ? "" : mailInfo.receiveDate;
    }

    public final String getMailSendDate()
    {
        return mailInfo == null ? "" : mailInfo.sendDate;
    }

    public final String getFpmit()
    {
        return fpmitCodec.getString(fpmit);
    }

    public final String getEncryptKey() {
        return encryptKey;
    }
    
    public final boolean isValid() {
        return valid;
    }
    
    public final byte[] newBuffer()
    {
        return FileHeader.createPaddedHeader(1536);
    }

    /**
     * Throws RuntimeException for any index outside 0 to 5.
     */
    private static final String typeName(byte index)
    {
        String result;
        if(index >= 0 && index < TYPE_CODES.length)
        {
           result = TYPE_CODES[index];
        }
        else
        {   
           throw new RuntimeException("[BackupFile.getType] Incorrect backup file type Type=" + "'" + index + "'");
        }
        
        return result;
    }
    
    /**
     * Give code in this package the raw encoded type index and job stamp without typeName or
     * decodeJob, so these never throw.
     */
    static final byte getTypeIndex(BackupFile backupFile) {
        return backupFile.typeIndex;
    }

    static final long getJobTime(BackupFile backupFile) {
        return backupFile.jobTime;
    }
}
