/*
 * Request parameters for one mail item, a data-less entry, or a copy between backup jobs. Each
 * constructor fills a different set of named parameters. Payload bytes are kept apart in
 * dataChunks and stand in for a one-byte "DATA" placeholder: getLength, writeFields and
 * toByteArray each swap in the accumulated chunks when that placeholder exists. writeWithTag
 * frames the serialized fields between 'P' markers, with a length-prefixed UTF-8 tag and the total
 * field length.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Vector;

public class MailFieldParamList extends AbstractRequestBase {

    /**
     * Copies of each appended slice in append order; dataLength is the total byte count they add
     * to getLength.
     */
    private Vector dataChunks = new Vector(32);
    private int dataLength = 0;
    
    /**
     * Delegates to the full mail constructor with empty message id, sender, recipient, both dates
     * and subject.
     */
    public MailFieldParamList(String comment, String backupJob, long lastModified, String crypto, String clientVersion, long seq, long osize, String type, int dataSize, String pBjob, String fpmit, String etype, long aosize) {
        this(comment, backupJob, lastModified, crypto, clientVersion, seq, osize, type, dataSize, pBjob, "", "", "", "", "", "", fpmit, etype, aosize);
    }
    
    /**
     * No DATA parameter is set here, so getLength and toByteArray use the inherited results
     * unchanged.
     */
    public MailFieldParamList(String comment, String backupJob, long lastModified, String clientVersion, String type) {
        setStringParam("FILE_NAME", comment);
        setStringParam("BACKUP_JOB", backupJob);
        setStringParam("LAST_MODIFIED", Long.toString(lastModified));
        setStringParam("CLIENT_VERSION", clientVersion);
        setStringParam("TYPE", type);
    }
    
    public MailFieldParamList(String comment, String backupJob, long lastModified, String crypto, String clientVersion, long seq, long osize, String type, int dataSize, String pBjob, String messageId, String mfrom, String mto, String mrecievedDate, String msentDate, String msubject, String fpmit, String etype, long mfilesize) {
        setStringParam("FILE_NAME", comment);
        setStringParam("BACKUP_JOB", backupJob);
        setStringParam("LAST_MODIFIED", Long.toString(lastModified));
        // Stays -1 until setChecksum is called with the stream's final checksum.
        setLongParam("CHECKSUM", -1);
        setLongParam("SEQ", seq);
        setLongParam("OSIZE", osize);
        setStringParam("CRYPTO", crypto);
        setStringParam("CLIENT_VERSION", clientVersion);
        // One-byte placeholder whose presence makes this list carry the appended chunks in place
        // of "0".
        setStringParam("DATA", "0");
        setStringParam("TYPE", type);
        setStringParam("DBSIZE", Integer.toString(dataSize));
        setStringParam("P_BJOB", pBjob);
        setStringParam("MID", messageId);
        setStringParam("MFROM", mfrom);
        setStringParam("MTO", mto);
        setStringParam("MSUB", msubject);
        setStringParam("MRDATE", mrecievedDate);
        setStringParam("MSDATE", msentDate);
		setStringParam("FPMIT", fpmit);
		setStringParam("ETYPE", etype);
        setLongParam("AOSIZE", mfilesize);
    }
    
    /**
     * Sets FROM_FILE but no DATA, so writeFields writes every item as stored.
     */
    public MailFieldParamList(String bjob, String mfrom, String mto, long mstime, String clientVersion, String fpmit, String etype, long mfilesize) {
        setStringParam("BACKUP_JOB", bjob);
        setStringParam("FROM_FILE", mfrom);
        setStringParam("TO_FILE", mto);
        setStringParam("LAST_MODIFIED", Long.toString(mstime));
        setStringParam("CLIENT_VERSION", clientVersion);
		setStringParam("FPMIT", fpmit);
		setStringParam("ETYPE", etype);
        setLongParam("AOSIZE", mfilesize);
    }
    
    public MailFieldParamList(String bjob, String fpmit, String etype, String mname, long mtime, String type, long mfilesize) {
        setStringParam("FILE_NAME", mname);
        setStringParam("BACKUP_JOB", bjob);
        setStringParam("TYPE", type);
		setStringParam("FPMIT", fpmit);
		setStringParam("ETYPE", etype);
        setLongParam("AOSIZE", mfilesize);
        setStringParam("LAST_MODIFIED", Long.toString(mtime));
    }
	
    public MailFieldParamList(String backupJob, String fromBackupJob, String fromFile, String toBackupJob, String toFile, String clientVersion) {
        setStringParam("BACKUP_JOB", backupJob);
        setStringParam("FROM_BJOB", fromBackupJob);
        setStringParam("FROM_FILE", fromFile);
        setStringParam("TO_BJOB", toBackupJob);
        setStringParam("TO_FILE", toFile);
        setStringParam("CLIENT_VERSION", clientVersion);
    }
    
    public final void setChecksum(long checksum) {
        setLongParam("CHECKSUM", checksum);
    }
    
    /**
     * Stores a fresh copy of data[offset, offset+length), so the caller may reuse its buffer at
     * once. For example, appendData(buf, 0, 8192) adds one 8192-byte chunk. A null array or zero
     * length adds nothing.
     */
    public final void appendData(byte [] data, int offset, int length) {
        if (data == null) {
            return;
        }
        if(length == 0) {
            return;
        }
        byte [] tmp = new byte[length];
        
        System.arraycopy(data, offset, tmp, 0, length);
        dataChunks.add(tmp);
        dataLength += (data.length - offset < length ? data.length - offset : length);
    }
    
    public final void setCompressedSize(long compressedSize) {
        setLongParam("CSIZE", compressedSize);
    }

    /**
     * Returns HEADER plus each item's written size plus FOOTER. A DATA item is written from the
     * chunk list unless FROM_FILE is set.
     */
    public final int writeFields(OutputStream os) throws IOException {
        int bytesWritten = 0;
        
        os.write(AbstractRequestBase.HEADER);
        bytesWritten += AbstractRequestBase.HEADER.length;
        
        for (ParameterItem pi: (LinkedList<ParameterItem>) items) {
            if (pi == null) {
                continue;
            }
            if ("DATA".equals(pi.getName()) && getParam("FROM_FILE") == null) {
                bytesWritten += ParameterItem.writeNameAndValues(os, "DATA", dataChunks);
            } else {
                bytesWritten += pi.writeTo(os);
            }
        }
        
        os.write(AbstractRequestBase.FOOTER);
        bytesWritten += AbstractRequestBase.FOOTER.length;
        
        return bytesWritten;
    }
    
    /**
     * Frame layout: 'P', a 4-byte tag length, the UTF-8 tag, a 4-byte getLength(), the fields,
     * then 'P'. The count is computed, not measured: tag "ab" with getLength 100 returns
     * 2+5+4+100+1 = 112, the same as getTagLength.
     */
    public final int writeWithTag(String sFileTagIdx, OutputStream os) throws IOException {
        if (sFileTagIdx == null) {
            throw new IOException("[FieldLengthParamList.write] sFileTagIdx is null");
        }
        // get tab before file tag path
        os.write('P');
        // get file tag path
        byte [] b = sFileTagIdx.getBytes("UTF8");
        int bytesWritten = b.length;
        os.write(ByteUtils.intToBytes(bytesWritten));
        os.write(b);
        // get length
        int totalLen = getLength();
        os.write(ByteUtils.intToBytes(totalLen));
        // get data
        bytesWritten += 5 + 4 + totalLen;// 1 tab and 4 length bytes, 4 length bytes, totalLen
        writeFields(os);
        // get tab
        os.write('P');
        bytesWritten++;
        
        return bytesWritten;
    }

    public final byte [] toByteArray() {
        getParam("FROM_FILE");
        // When DATA exists, the chunks are concatenated into one dataLength-byte array and DATA
        // holds it only while the superclass serializes.
        if(getParam("DATA") == null) {
            return super.toByteArray();
        }
        
        byte[] data = new byte[dataLength];
        int offset = 0;
        
        for (int i = 0; i < dataChunks.size(); ++i) {
            byte[] tmpByteArray = (byte [])dataChunks.elementAt(i);
            System.arraycopy(tmpByteArray, 0, data, offset, tmpByteArray.length);
            offset += tmpByteArray.length;
        }
        
        setByteParam("DATA", data);
        byte [] result = super.toByteArray();
        // Restore the 1-byte placeholder so getLength and writeFields stay consistent.
        setStringParam("DATA", "0");
        
        return result;
    }
    
    /**
     * The superclass counts the one-byte "0" value, which is swapped for the real payload. For
     * example, 200 inherited bytes and 8192 appended bytes give 200 - 1 + 8192 = 8391.
     */
    public final int getLength() {
        if (getParam("DATA") != null) {
            return super.getLength() - 1 + dataLength; // 1: for the tag of "data"
        }
        
        return super.getLength();
    }
    
    /**
     * Matches the byte count that writeWithTag returns. Falls back to the platform charset only if
     * UTF8 is reported as unsupported.
     */
    public final int getTagLength(String sFileTagIdx) {
        byte [] b;
        
        try {
            b = sFileTagIdx.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            b = sFileTagIdx.getBytes();
        }
        
        return 5 + b.length + 4 + getLength() + 1;
        // 5: tab + 4 length bytes
        // 4: length
        // +1: closing tab
    }
    
    /**
     * Drops the appended chunks, then lets the superclass reset its parameters.
     */
    public final void reset() {
        dataChunks.clear();
        super.reset();
    }
}
