/*
 * Builds a backup-service request. The constructors store the user, backup set, job, optional
 * sequence number and optional extra text as named parameters, and keep the user and set name in
 * fields for the URL query. buildQuery turns those into the query string that subclasses append to
 * their service paths, and each get...Suffix style method returns that same string. addFile queues
 * attachments, which writeTo streams after the parameter items, between the shared header and
 * footer, numbering them FILE1, FILE2 and so on. getLength counts them the same way, and
 * setDataStream merges the records of a saved block into this request.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Vector;

public abstract class BackupRequest extends BaseRequest {

    /**
     * The sequence number is stored as a long parameter, and buildQuery reads it back as text.
     */
    public BackupRequest(String s, String s1, String s2, String s3, long l, AppContext c) {
        super(s, s1, c);
        setParameter("BACKUP_SET", s2);
        setParameter("BACKUP_JOB", s3);
        setLongParameter("SEQ", l);
        backupSet = s2;
        userName = s;
    }

    public BackupRequest(String s, String s1, String s2, String s3, long l, String s4, AppContext c) {
        super(s, s1, c);
        setParameter("BACKUP_SET", s2);
        setParameter("BACKUP_JOB", s3);
        setLongParameter("SEQ", l);
        setParameter("OTHERS", s4);
        backupSet = s2;
        userName = s;
    }

    public BackupRequest(String s, String s1, String s2, String s3, String s4, AppContext c) {
        super(s, s1, c);
        setParameter("BACKUP_SET", s2);
        setParameter("BACKUP_JOB", s3);
        setParameter("OTHERS", s4);
        backupSet = s2;
        userName = s;
    }

    /**
     * Here s4 and s5 go to the BaseRequest constructor in place of an AppContext, and no OTHERS
     * parameter is set.
     */
    public BackupRequest(String s, String s1, String s2, String s3, long l, String s4, String s5) {
        super(s, s1, s4, s5);
        setParameter("BACKUP_SET", s2);
        setParameter("BACKUP_JOB", s3);
        setLongParameter("SEQ", l);
        backupSet = s2;
        userName = s;
    }

    public BackupRequest(String s, String s1, String s2, String s3, long l, String s4, String s5, String s6) {
        super(s, s1, s5, s6);
        setParameter("BACKUP_SET", s2);
        setParameter("BACKUP_JOB", s3);
        setLongParameter("SEQ", l);
        setParameter("OTHERS", s4);
        backupSet = s2;
        userName = s;
    }

    /**
     * Null is ignored, so fileCount and the FILE numbering cover only real attachments.
     */
    public final void addFile(MailFieldParamList mailfield) {
        if (mailfield == null) {
            return;
        } else {
            files.add(mailfield);
            fileCount++;
            return;
        }
    }

    /**
     * fileCount starts at 1 and grows by one per added file, with nothing lowering it, so this is
     * true exactly while no file has been added.
     */
    public final boolean isEmpty() {
        return fileCount == 1;
    }

    protected final String getBackupSet() {
        return backupSet;
    }

    /**
     * Appends u, ver, os (passed through StringCodec.encode), ip and bset in that fixed order,
     * then the optional seq part last. For example, SEQ "5" gives a query ending in
     * &bset=<set>&seq=5, while with SEQ "0" it ends at &bset=<set>.
     */
    protected final String buildQuery() {
        String s;
        StringBuffer sb;
        String fieldValue = getParameter("SEQ");
        // the sequence number is only sent when set and non-zero
        s = (fieldValue != null) && !"0".equals(fieldValue)? (new StringBuffer()).append("&seq=").append(fieldValue).toString(): "";
        sb = (new StringBuffer()).append("?");
        sb.append("u=").append(userName);
        sb.append("&");
        sb.append("ver=").append(Constants.VERSION);
        sb.append("&");
        sb.append("os=").append(StringCodec.encode(Constants.OS_NAME));
        sb.append("&");
        sb.append("ip=").append(getClientVersion());
        sb.append("&");
        sb.append("bset=").append(getBackupSet());
        sb.append(s);
        return sb.toString();
    }

    // The names the request classes use for buildQuery.

    protected final String getQueryString() {
        return buildQuery();
    }

    protected final String getNameSuffix() {
        return buildQuery();
    }

    protected final String getFileSuffix() {
        return buildQuery();
    }

    protected final String getSuffix() {
        return buildQuery();
    }

    protected final String getLogSuffix() {
        return buildQuery();
    }

    protected final String getParameterString() {
        return buildQuery();
    }

    protected final String getFileName() {
        return buildQuery();
    }

    public final void finish() {
        super.finish();
    }

    /**
     * Returns the number of bytes written: the header, each non-null parameter item, each file
     * under its FILE tag, and the footer. Null items are skipped and add nothing to the count.
     */
    public final int writeTo(OutputStream outputstream) throws IOException {
        int i = 0;

        outputstream.write(AbstractRequestBase.HEADER);
        i += AbstractRequestBase.HEADER.length;

        for (Iterator iterator = ((AbstractRequestBase) (this)).items.iterator(); iterator.hasNext();) {
            ParameterItem ctrl = (ParameterItem)iterator.next();

            if (ctrl != null)
                i += ctrl.writeTo(outputstream);
        }

        // attached files are numbered FILE1, FILE2, ...
        int j = 1;
        for (Iterator it = files.iterator(); it.hasNext();) {
            MailFieldParamList msf = (MailFieldParamList)it.next();

            i += msf.writeWithTag((new StringBuffer()).append("FILE").append(Integer.toString(j++)).toString(), outputstream);
        }

        outputstream.write(AbstractRequestBase.FOOTER);
        i += AbstractRequestBase.FOOTER.length;
        return i;
    }

    /**
     * Adds to super.getLength() the tag length of each file, named FILE1, FILE2 in list order
     * exactly as writeTo writes them, so any change to the tag names must be made in both methods.
     */
    public final int getLength() {
        int result = 0;
        int count = 1;

        for (Iterator iterator = files.iterator(); iterator.hasNext();) {
            MailFieldParamList msf = (MailFieldParamList)iterator.next();

            result += msf.getTagLength((new StringBuffer()).append("FILE").append(Integer.toString(count++)).toString());
        }

        return super.getLength() + result;
    }

    /**
     * Only the parameters change here. The backupSet field keeps the constructor's name, so the
     * bset= value in buildQuery is not affected by s2.
     */
    public final void setLoginInfo(String s, String s1, String s2, String s3) {
        setParameter("LOGIN_NAME", s);
        setParameter("PASSWORD", s1);
        setParameter("BACKUP_SET", s2);
        setParameter("BACKUP_JOB", s3);
    }

    /**
     * Takes in the records of a block saved before by writeTo (as CreateTestBlock leaves them):
     * its files, and each parameter this request has not set itself; its start and end markers
     * are left out.
     */
    public final void setDataStream(InputStream in) throws IOException {
        ParameterItem item;
        while ((item = ParameterItem.read(in)) != null) {
            String name = item.getName();
            if (!"B".equals(name) && !"E".equals(name) && findBytes(name) == null)
                addItem(item);
        }
    }

    public final void setBlockStream(InputStream in) throws IOException {
        setDataStream(in);
    }

    /**
     * Starts with room for 64 files and grows 64 at a time; the list order is the order writeTo
     * numbers the files in.
     */
    private Vector files = new Vector(64, 64);
    private int fileCount = 1;
    private String backupSet = "";
    private String userName;
}
