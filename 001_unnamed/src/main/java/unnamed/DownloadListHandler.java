package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//============================================================================================
//SAX handler that reads the download list XML and builds the download tree from its entries.
class DownloadListHandler extends DefaultHandler
{
  private final DownloadSetTreeNode  rootTree;
 
  private DownloadSetTreeNode        currentTree;     // current tree node 
  private Stack                      parentStack;       // to store the tree path 
  DownloadNode currentEntry;  // current file entry node
  
  String                   currentFileName; // current file name being traversaled
 
  String                                 parentPath; //the current parent path
  
  private int elementCount;
  ArrayList items ;//temp buffer for holding entries that are in the same directory

  public DownloadListHandler(DownloadSetTreeNode itsRoot, DownloadSetTreeNode itsSubNode)
                                
  {
    rootTree = itsRoot;
    parentStack = new Stack();
    currentEntry = new DownloadNode();
    currentFileName = "";
    parentPath = "ROOT";
    elementCount = 0;
    items = new ArrayList();
    //get tree path 
    currentTree = itsSubNode;
    
  }//constructor
  
  public final void startElement(String uri, String localName,
                           String qName, Attributes attributes)
  throws org.xml.sax.SAXException
  {
	
	// Runs on the first element and every 1024th after it, since the mask keeps only the low ten
	// bits.
	if ((elementCount++ & 1023) == 0) {
		System.gc();
		System.runFinalization();
    }
    
	try
	{
	  // Cancellation is checked per element so a long list stops promptly; the exception is
	  // wrapped as a SAXException below.
	  if (OnlineRestoreCommand.isCancelled())
	  {
	    throw new RuntimeException(DownloadSetTreeNode.peekInterruptMessage(rootTree));
	  }

	  String eName = localName; // element name
	  // Without namespace awareness the local name is empty and the element name is only in qName.
	  if ("".equals(eName)) eName = qName; // namespaceAware = false
  
	  // The ROOT wrapper carries no entry and changes no state.
	  if ("ROOT".equals(eName)) { 
		  return;
	  }
	  else if ("F".equals(eName) || "T".equals(eName))    //the <F> or <T> element
	  {
		  
	      // initially no file info
	      String mn_eName = ""; //file name
	      String f_iD = ""; //file ID
	      String f_bsN = ""; //backup job ID
	      String f_sz = ""; //file size
	      String f_dt = ""; //last backup date
	      String f_cs = ""; //file checksum
	      String f_type = ""; //T:folder, F:file
	      String fc_status = ""; //current version status
	      boolean f_delS = false; //current file is deleted at source or not
	      String f_bFN =""; //backup file name
	      String f_rmtFN =""; //remote storage full file name
		  String fTime = ""; //file modified time
	      long seqNum =0L; //file relative seq number
	      String jobN = "";
		  
	      String mailID="";
	      String mailFrom = "";
	      String mailTo = "";
	      String mailSubject = "";
	      String rcvdDate="";
	      String sndDate="";
	      String folderPath="";
	      String exchangePath="";
	      long mailSize =0l;
	      boolean hasSubject = false; 
	      boolean hasTo = false;
	      boolean hasFrom = false;
	      boolean isEncrypt = false;
	    		  
	      int attrLen = attributes.getLength();
	      for (int i = 0; i < attrLen; i++)   //all attributes              
	      {
	        String aName = attributes.getQName(i);   //attribute name
	        if ("N".equals(aName) )  //file name 
	        {
	          mn_eName = attributes.getValue(i);
	        }
	        else if ("ENCRYPT".equals(aName))
	    	  {
	    		isEncrypt =  "Y".equals(attributes.getValue(i));    		  
	    	  }
	        else if ("E".equals(aName)) //file id 
	        {
	          f_iD = attributes.getValue(i);
	        }
	        else if ("J".equals(aName)) //backup set id
	        {
	          f_bsN = attributes.getValue(i);
	        }
	        else if ("S".equals(aName)) //file size 
	        {
	          f_sz = attributes.getValue(i);
	        }
	        else if ("T".equals(aName))  //last modification time
	        {
	          f_dt = attributes.getValue(i);
	        }
	        else if ("C".equals(aName))  //checksum 
	        {
	          f_cs = attributes.getValue(i);
	        }
	        else if ("Y".equals(aName))  //current folder/file type
	        {
	          f_type = attributes.getValue(i);
	        }
	        else if ("O".equals(aName))  //current version status 
	        {
	          fc_status = attributes.getValue(i);
	        }
	        else if ("D".equals(aName))  //deleted at backup source or not
	        {
	          f_delS = ("Y".equals(attributes.getValue(i)))?true:false;
	        }
	        else if ("B".equals(aName))  //backup file name
	        {
	          f_bFN = attributes.getValue(i);
	        }
	        else if ("R".equals(aName)) //remote file name
	        {
	          f_rmtFN = attributes.getValue(i);
	        }
	        else if ("Z".equals(aName))  //tag for tracking file version
	        {
		      String val = attributes.getValue(i);
		      // A missing or empty Z gives 0; any other non-numeric value throws and fails the
		      // parse.
		      seqNum = (val != null && !"".equals(val))?Long.parseLong(val):0l;
	        }
	        else if ("FT".equals(aName)) //file modified time
		    {
		      fTime = attributes.getValue(i);
		    }
	        else if ("DJOB".equals(aName)) //get Job name
	        {
	      	  jobN = attributes.getValue(i);
	        }
	        else if ("MID".equals(aName)) { //mail ID exists	        
	        	String tmp=attributes.getValue(i);
	        	// The literal text "null" is treated the same as an absent value, here and for the
	        	// other mail fields.
	        	mailID  = ("null".equals(tmp) || null == tmp || "".equals(tmp))? "" : attributes.getValue(i);	        		
	        }
	        else if ("EMFROM".equals(aName)) { //mail from exists
	        	hasFrom  = ("Y".equals(attributes.getValue(i)))?true:false;
	        }	 
	        else if ("MFROM".equals(aName)) { //mail from
	        	String tmp=attributes.getValue(i);
		        mailFrom  = ("null".equals(tmp) || null == tmp || "".equals(tmp))? "" : attributes.getValue(i);	        		
	        }	 
	        else if ("EMTO".equals(aName)) { //mail to exists
	        	hasTo  = ("Y".equals(attributes.getValue(i)))?true:false;
	        }	 
	        else if ("MTO".equals(aName)) { //mail to
	        	String tmp=attributes.getValue(i);
		           mailTo = ("null".equals(tmp) || null == tmp || "".equals(tmp))? "" : attributes.getValue(i);	        		
	        }	 
	        else if ("EMSUB".equals(aName)) { //mail subject exists
	        	hasSubject  = ("Y".equals(attributes.getValue(i)))?true:false;
	        }	 
	        else if ("MSUB".equals(aName)) { //mail subject
	        	String tmp=attributes.getValue(i);
		           mailSubject = ("null".equals(tmp) || null == tmp || "".equals(tmp))? "" : attributes.getValue(i);	        		
	        }	 
	        else if ("MRDATE".equals(aName)) { //mail received date
	        	String tmp=attributes.getValue(i);
		        rcvdDate = ("null".equals(tmp) || null == tmp || "".equals(tmp)) ? ""
		                : attributes.getValue(i);	        		
	        }
	        else if ("MSDATE".equals(aName)) { //mail sent date
	        	String tmp=attributes.getValue(i);
		        sndDate = ("null".equals(tmp) || null == tmp || "".equals(tmp))? "" : attributes.getValue(i);	        		
	        }
	        else if ("FPMIT".equals(aName)) { //folder path in mail service
	        	String tmp=attributes.getValue(i);
		           folderPath = ("null".equals(tmp) || null == tmp || "".equals(tmp))? "" : attributes.getValue(i);	        		
	        }
	        else if ("ETYPE".equals(aName)) { //exch type
	        	String tmp=attributes.getValue(i);
		           exchangePath = ("null".equals(tmp) || null == tmp || "".equals(tmp))? "" : attributes.getValue(i);	        		
	        }
	        else if ("AOSIZE".equals(aName)) { //original size
	        	String tmp=attributes.getValue(i);
		           mailSize = ("null".equals(tmp) || null == tmp || "".equals(tmp))? 0 : Long.parseLong(tmp);	        		
	        }
	      }// end qualified name
	      
	      //Restore it
	        if (isEncrypt)	//for Mail item
	        	mn_eName= new String(Base64Codec.decode(mn_eName),"UTF8");
	        if (hasSubject)
	        	mailSubject= new String(Base64Codec.decode(mailSubject),"UTF8");
	        if (hasFrom)
	        	mailFrom= new String(Base64Codec.decode(mailFrom),"UTF8");
	        if (hasTo)
	        	mailTo= new String(Base64Codec.decode(mailTo),"UTF8");
	        
	      DebugLog.debugLog("GetDownloadList add to list ", mn_eName);
	      DeltaRecord record = new DeltaRecord(f_iD, f_bsN, mn_eName, f_sz, f_dt, 
	          f_cs, fc_status, f_type, f_delS, f_bFN, 
	          f_rmtFN, seqNum, fTime, jobN,mailID,mailFrom,mailTo,mailSubject,rcvdDate,sndDate,folderPath,exchangePath,mailSize);
	    		  
	      // Exchange mail names use backslash as separator on every platform, so File.getParent
	      // cannot be used for them.
	      if (rootTree.isExchangeMail() && mn_eName != null) {
	    	  int sepIndx = mn_eName.lastIndexOf("\\");
	    	  // A separator at index 0 or none at all means the entry sits at the top level.
	    	  if (sepIndx > 0 ) {
	    		  parentPath = mn_eName.substring(0, sepIndx);
	    	  } else {
	    		  parentPath = null;
	    	  }
	      } else {
	    	  parentPath = new File(mn_eName).getParent();	    		  
	      }
	      // Top-level entries are filed under the name ROOT, matching the name the stack search
	      // stops at.
	      if (parentPath == null) {
	    	  parentPath = "ROOT";	  
	      }
	        	   	        	       
	      DebugLog.debugLog("GetDownloadList tree parent", parentPath);
	      // Entries arrive in directory order, so moving to another parent means popping back up
	      // until that parent, or ROOT, is reached.
	      if (!parentStack.isEmpty() && !parentPath.equals(currentTree.getName()) ) {
	    	  DownloadSetTreeNode subTree = null;
	    	  do {
	    		  subTree = (DownloadSetTreeNode)parentStack.pop();
	    	  } while(!subTree.getName().equals(parentPath) && !subTree.getName().equals("ROOT"));
	    	  
	    	  currentTree = subTree;
	      }
	      
	      
	      DebugLog.debugLog("GetDownloadList this tree name", currentTree.getName());
	      if ("T".equals(f_type)) {
	    	  currentEntry = new DownloadNode(mn_eName, f_dt, mailID,mailFrom,mailTo,mailSubject,rcvdDate,sndDate,folderPath,exchangePath,mailSize,f_type);
	          currentEntry.setRecord(record);
	          //add a directory
	          currentTree.addToTree(currentEntry);
	          
	          // The current node is pushed so later entries can return to it, and the folder's own
	          // node becomes current for its contents.
	          parentStack.push(currentTree);
	          currentTree = new DownloadSetTreeNode(DownloadSetTreeNode.peekTree(rootTree),mn_eName,DownloadSetTreeNode.peekCallback(rootTree),DownloadSetTreeNode.peekAppName(rootTree));
	          // Starting a folder drops any unfinished file entry so its versions are not merged
	          // with a new file.
	          currentFileName = "";
	    } else { //file, might contains multiple versions, need to combine them
	        //initially it has no this file node 
	        if ("".equals(currentFileName))
	        {
	          currentEntry = new DownloadNode(mn_eName, f_dt, mailID,mailFrom,mailTo,mailSubject,rcvdDate,sndDate,folderPath,exchangePath,mailSize,"F");
	          currentFileName = mn_eName;
	        }
	        currentEntry.addRecord(record);
	        
	        // A record of type F ends the file: the gathered versions are added to the tree
	        // together and gathering starts again.
	        if ("F".equals(f_type))
	        {
	      	  currentTree.addToTree(currentEntry);
	          currentFileName = "";
	        }
	      }//end of file path
	      		
	  }//end of file path
	  
	  else if ("ERROR".equals(eName)) //error
	  {
	    if (attributes == null) return;
	    // get file name
	    String mn_eName = "";
	    String errCode = "";
	    int attrLen = attributes.getLength();
	    for (int i = 0; i < attrLen; i++)   //all atributes              
	    {
	      String aName = attributes.getQName(i);   //attribute name
	      if ("N".equals(aName) ) //file name
	      {
	        mn_eName = attributes.getValue(i);
	      }
	      else if ("R".equals(aName)) //result code
	      {
	        errCode = attributes.getValue(i);
	      }
	    }
	    
	    String msg1  = DownloadSetTreeNode.peekRes().formatMessage("RESTORE_MGR_ERROR", 
	                                                      mn_eName, errCode); 
	    // Errors are reported to the user as a message and do not stop the parse.
	    DownloadSetTreeNode.peekCallback(rootTree).showMessage(msg1);
	    
	    // An error also drops any unfinished file entry.
	    currentFileName = "";
	  }
	  else return;  //not any known eName, should not be here
	}
	catch (Throwable te)
	{
	  // Any failure, including cancellation, is rethrown as a SAXException carrying only the
	  // message.
	  throw new SAXException(te.getMessage());
	}
  }//end of start element

  public final void endElement(String namespaceURI, String localName,
                         String qName)
  {
	  
    // need to keep it since SAX interface
    
  }//end of end element

}
