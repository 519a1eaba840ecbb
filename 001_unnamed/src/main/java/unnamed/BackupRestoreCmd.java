/*
 * Talks to the restore service through RestoreStreamOpener. It lists a backup set's jobs, pages
 * through its files, and starts a restore whose reply streams into an on-disk tree. Each request
 * is a map of named parameters sent to a path under basePath, and each includes the login and
 * password read from the profile's config file. Job and file lists come back as XML that
 * XmlDecoder turns into ItemNameSource nodes; the static parse methods check each node's tag and
 * turn it into a RestoreJobList name or a DeltaRecord. startRestore instead hands the reply to a
 * DownloadSetTreeNode, which parses it itself.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class BackupRestoreCmd
{

    /**
     * All three request paths share this prefix; the middle part comes from
     * Constants.RESTORE_PATH_SUFFIX.
     */
    protected static final String basePath = "/obs/restore/obm"+Constants.RESTORE_PATH_SUFFIX+"/";
    private static final String listJobUrl =  basePath + "listBackupJob.do";
    private static final String listFileUrl = basePath + "listBackupFile.do";
    private static final String startRestoreUrl = basePath + "startRestore.do";

    /**
     * Restore selection: supplies the backup set id, the job path, the include and exclude path
     * lists, the storage folder and the backup type that names the tree's root.
     */
    protected PathSet sessionInfo;
    private String login;
    private String pwd;
    /**
     * Localised USER_INTERRUPTED text. startRestore uses it as the message of the SAXException it
     * throws on cancel, and again in its catch to recognise that exception.
     */
    private String interruptedMessage;

    protected AppContext profile;

    public int itemCount = 0;

    /**
     * One comparator shared by every parseFileList call to order the DeltaRecord entries.
     */
    private static Comparator sortComparator = new DeltaRecordComparator();
    private Comparator restoreComparator =
        new ItemPriorityComparator(this);

    /**
     * Login and password are read once here, so later changes to the config file do not reach
     * startRestore on this instance.
     */
    public BackupRestoreCmd(AppContext profile, PathSet p)
    {
        interruptedMessage = AppContext.getDefault().getMessage("USER_INTERRUPTED");
        this.profile = profile;
        sessionInfo = p;
        PropertyConfigFile prop = profile.getConfigFile();

        login = prop.getId();
        pwd = prop.getPassword();

    }

    /**
     * Sends LOGIN, PWD and BSET and parses the reply with parseJobList. When the server reports no
     * jobs, the single name "Current" is added, so callers get at least one entry.
     */
    public final static RestoreJobList listBackupJobs(AppContext profile, String bsetId)
    throws IOException, RestoreListException, DataFormatException
    {
        HashMap parameters = new HashMap();
        PropertyConfigFile prop = profile.getConfigFile();
        String login = prop.getId();
        String pwd = prop.getPassword();
        parameters.put("LOGIN", login);
        parameters.put("PWD", pwd);
        parameters.put("BSET", bsetId);

        RestoreStreamOpener opener = new RestoreStreamOpener(profile);
        InputStream in = opener.openStream(listJobUrl, parameters);

        RestoreJobList list = parseJobList(new CloseableStream(in));

        if (list.size() == 0)
        {
            list.addName("Current");
        }

        return list;

    }

    /**
     * Requests one page of folder path within job: startPoint and listCount go out as START_PT and
     * LIST_AMT, listType as LIST_TYPE, plus the client version. Parsed entries are appended to
     * list and the whole list is re-sorted. The return value is the server's ITEM_COUNT, or -1
     * when that is absent or not a number.
     */
    public final static int listBackupFiles(AppContext profile, List list, String path, String bsetId,
       String job, int startPoint, int listCount, String listType)
    throws IOException, RestoreListException, DataFormatException
    {
        HashMap parameters = new HashMap();
        PropertyConfigFile prop = profile.getConfigFile();
        String login = prop.getId();
        String pwd = prop.getPassword();
        parameters.put("LOGIN", login);
        parameters.put("PWD", pwd);
        parameters.put("BSET", bsetId);
        parameters.put("BJOB", job);
        parameters.put("DIR", path);
        parameters.put("START_PT", new Integer(startPoint));
        parameters.put("LIST_AMT", new Integer(listCount));
        parameters.put("LIST_TYPE", listType);

        parameters.put("ver", Constants.VERSION);

        RestoreStreamOpener opener = new RestoreStreamOpener(profile);
        InputStream in = opener.openStream(listFileUrl, parameters);

        return BackupRestoreCmd.parseFileList(new CloseableStream(in), list);

    }

    /**
     * Expects a ROOT element whose direct children are an ITEM_COUNT node or F nodes. ITEM_COUNT's
     * COUNT attribute becomes the return value, while other children reach addRestoreFile, where
     * an unexpected tag aborts the parse with RestoreListException. After the loop the whole
     * subList is sorted by sortComparator, including entries it held before the call.
     */
    protected static final int parseFileList(InputStream in, List subList)
    throws UnsupportedEncodingException, RestoreListException, DataFormatException
    {

        ItemNameSource root = null;
        Enumeration e = null;
        ItemNameSource node = null;
        int itemCount = -1;


        XmlDecoder parser = new XmlDecoder();

        // The decoded document's first key is taken as the root, and checkTagName then requires it
        // to be named ROOT.
        root = (ItemNameSource)parser.parse(in).getKeys().nextElement();


        XmlDecoder.checkTagName(root, "ROOT");

        e = root.getKeys();

        while (e.hasMoreElements())
        {

            node = (ItemNameSource)e.nextElement();

            if ("ITEM_COUNT".equals(node.getTitle()))
            {

                try
                {
                    itemCount =
                        Integer.parseInt(node.getValueFor("COUNT"));
                }
                catch (Exception nfe)
                {
                    // A missing or malformed COUNT leaves the count at -1 instead of failing the
                    // whole listing.
                    itemCount = -1;

                }
                continue;
            }



            if (subList.indexOf(node) != 0)
            {

                addRestoreFile(subList, node);
            }

        }

        Collections.sort(subList, sortComparator);
        return itemCount;


    }

    /**
     * Converts one F node into a DeltaRecord. A flag attribute counts as true only when it is
     * exactly "Y", so a missing flag reads as false.
     */
    private static final void addRestoreFile(Collection c, ItemNameSource node)
    throws UnsupportedEncodingException, RestoreListException
    {

        DeltaRecord bi = null;

        String t = node.getTitle();

        if (!"F".equals(t))
        {
            throw new RestoreListException(
                    "[RestoreListCmd.add] Tag='" + t +
                    "' encountered.");

        }
        boolean bEncrypt = "Y".equals(node.getValueFor("ENCRYPT"));
        boolean bSubject = "Y".equals(node.getValueFor("EMSUB"));
        boolean bTo = "Y".equals(node.getValueFor("EMTO"));
        boolean bFrom = "Y".equals(node.getValueFor("EMFROM"));

        String sExt = node.getValueFor("E");
        String sJob = node.getValueFor("J");
        String sName = node.getValueFor("N");
        String sSize = node.getValueFor("S");
        String sTime = node.getValueFor("T");
        String sChecksum = node.getValueFor("C");
        String sType = node.getValueFor("Y");
        String sOmFlag = node.getValueFor("O");
        boolean isFolder = "Y".equals(node.getValueFor("D"));
        String sBsetId = node.getValueFor("B");
        String sRjPath = node.getValueFor("R");
        String sZSize = node.getValueFor("Z");
        // Z is optional and defaults to 0; a value that is present but not numeric throws
        // NumberFormatException out of the parse.
        long zSize = sZSize == null ? 0L : Long.parseLong(sZSize);
        String sFileTime = node.getValueFor("FT");
        String sDateFormat = node.getValueFor("DJOB");
        if (sDateFormat == null) {sDateFormat = "yyyy-MM-dd-HH-mm-ss";}
        String emMsgId = node.getValueFor("MID");
        String emFrom = node.getValueFor("MFROM");
        String emTo = node.getValueFor("MTO");
        String emSubject = node.getValueFor("MSUB");
        String emRecTime = node.getValueFor("MRDATE");
        String emSentTime = node.getValueFor("MSDATE");
        String attributes = node.getValueFor("FPMIT");

        String fileType = node.getValueFor("ETYPE");

        String appSize = node.getValueFor("AOSIZE");
        // Unlike Z, AOSIZE also treats an empty string as 0.
        long val_AppSize = appSize == null || "".equals(appSize) ? 0L : Long.parseLong(appSize);
        
        // The name and the three mail fields arrive Base64-encoded when their flag is Y and are
        // decoded as UTF-8 before the record is built; unflagged values are used as sent.
        if (bEncrypt){
        	sName = new String(Base64Codec.decode(sName), "UTF8");
        }
    	if (bFrom){
    		emFrom = new String(Base64Codec.decode(emFrom), "UTF8");
    	}
    	if (bTo){	
    		emTo = new String(Base64Codec.decode(emTo), "UTF8");
        }
    	if (bSubject){	
    		emSubject = new String(Base64Codec.decode(emSubject), "UTF8");
        }
        
        bi = new DeltaRecord(sExt, sJob, sName, sSize, sTime, sChecksum,
            sOmFlag, sType, isFolder, sBsetId, sRjPath, zSize,
            sFileTime, sDateFormat, emMsgId, emFrom, emTo, emSubject,
            emRecTime, emSentTime, attributes, fileType, val_AppSize);

        c.add(bi);

    }


    /**
     * Job names sit one level deeper than file entries. ROOT's first child acts as a container
     * whose children must all be J nodes, and each one adds its N attribute to the list in
     * document order.
     */
    public final static RestoreJobList parseJobList(InputStream in)
    throws RestoreListException, DataFormatException
    {
        RestoreJobList list = new RestoreJobList(100, 100);

        ItemNameSource root = null;
        Enumeration e = null;

        XmlDecoder parser = new XmlDecoder();

        root = (ItemNameSource)parser.parse(in).getKeys().nextElement();

        XmlDecoder.checkTagName(root, "ROOT");

        e = ((ItemNameSource)root.getKeys().nextElement()).getKeys();

        while (e.hasMoreElements())
        {

            addJob(list, (ItemNameSource)e.nextElement());

        }
        return list;

    }

    /**
     * Any tag other than J aborts the whole job listing with RestoreListException naming that tag.
     */
    private static final void addJob(RestoreJobList list, ItemNameSource node)
    throws RestoreListException
    {

        String t = node.getTitle();

        if (!"J".equals(t))
        {
            throw new RestoreListException(
                    "[RestoreListCmd.addlist] Tag='" + t +
                    "' encountered.");

        }

        String name = node.getValueFor("N");
        list.addName(name);

    }

    /**
     * Sends the restore request, then builds a record-backed tree in the session's storage folder
     * and lets it parse the streamed reply, reporting progress through cb. A cancel signalled
     * through OnlineRestoreCommand inside the try becomes CancelledException, and the reply stream
     * is closed whether parsing succeeds or fails.
     */
    public final DownloadSetTreeNode startRestore(String rJob,
            ProgressCallback cb)
    throws IOException, InterruptedException, ParserConfigurationException,
            SAXException, CancelledException
    {
        String bjob  = sessionInfo.getBasePath();

        ArrayList includeList = sessionInfo.getIncludedPaths();
        ArrayList excludelist = sessionInfo.getExcludedPaths();
        HashMap parameters = null;

        InputStream restoreInputStream = null;

        parameters = new HashMap();

        String loginName = login;
        String password = pwd;

        parameters.put("LOGIN", loginName);
        parameters.put("PWD", password);
        parameters.put("BSET", sessionInfo.getId());
        parameters.put("BJOB", bjob);
        parameters.put("RJOB", rJob);
        parameters.put("ver", Constants.VERSION);

        // Include and exclude paths become numbered parameters starting at 1: two include paths
        // and one exclude path give S1, S2 and D1.
        for (int i=0; i<includeList.size(); i++)
        {
            parameters.put("S"+(i+1), includeList.get(i));
        }
        for (int i=0; i<excludelist.size(); i++)
        {
            parameters.put("D"+(i+1), excludelist.get(i));
        }

        // This check runs before the request is opened, so a cancel seen here sends nothing.
        if (OnlineRestoreCommand.isCancelled())
            throw new SAXException(interruptedMessage);
            
        RestoreStreamOpener opener = new RestoreStreamOpener(profile);
		InputStream in = opener.openStream(startRestoreUrl, parameters);
		restoreInputStream = new CloseableStream(in);

        DownloadSetTreeNode tree = null;
        try
        {
	        // The store is created before openTree, and the byte total is reset before parsing, so
	        // parseStream starts on an open tree with a fresh total.
	        RecordStore recStore = DownloadSetTreeNode.createTree(sessionInfo.getStorageDir(), new DownloadNode());
	        String rootName = sessionInfo.getBackupInfo().getType();
	
	        tree = new DownloadSetTreeNode(recStore, "ROOT", cb, rootName);
	
	        tree.openTree();
	
	        DownloadSetTreeNode.resetTotalBytes();
	
	        // Checked again just before parsing, inside the try, so the catch below turns it into
	        // CancelledException.
	        if (OnlineRestoreCommand.isCancelled())
	            throw new SAXException(interruptedMessage);
	
	        tree.parseStream(restoreInputStream);
        }
        catch (SAXException e)
        {
        	// The message text is what tells a cancel apart from a genuine XML error; other
        	// SAXExceptions are rethrown unchanged.
        	if (interruptedMessage.equals(e.getMessage()))
        		throw new CancelledException(e.getMessage());
        	else
        		throw e;
        }
        finally
        {
        	// Runs on every path out of the try, including cancellation and parse failures.
        	restoreInputStream.close();
        }

        return tree;


    }

}
