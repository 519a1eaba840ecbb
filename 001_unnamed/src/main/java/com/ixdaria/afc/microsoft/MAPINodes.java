/*
 * Holds MAPI backup tree nodes in a Vector and converts between raw MAPI folder paths, stored
 * paths and display paths, all separated by backslashes. The instance adders uppercase the server
 * name. For folders and messages they also map the raw path's second segment onto a Public Folder
 * Store or Mailbox Store path under that server. The static helpers turn a mailbox segment into a
 * readable user name, and getActualFilePath can reverse only names that getWebDisplayPath has
 * already cached in userMap.
 */
package com.ixdaria.afc.microsoft;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import unnamed.StringCodec;
import unnamed.StringUtil;

public class MAPINodes extends java.util.Vector implements MAPIConstants
{
	private static final int INIT_SIZE = 64;

	/**
	 * Shared by every instance and caller. It maps a mailbox segment as it appears in a path to
	 * its display name; getWebDisplayPath fills it and getActualFilePath searches it by value.
	 */
	public static java.util.HashMap userMap = new HashMap();

public MAPINodes()    {   super(INIT_SIZE, INIT_SIZE);    }

public MAPINodes(int nInitSize)
   {
   super(nInitSize, nInitSize);
   }

public final void addMAPINode(String server, String path, String sType, boolean bExist)
   {
   server = server.toUpperCase();
   add(new MAPINodes$MAPINode(this, server, path, sType, bExist,server));
   }

/**
 * init the existing store type nodes under the server node
 * @param server - server
 */
public final void addMAPITypeNode(String server)
   {
   server = server.toUpperCase();

   // For server srv this adds SRV\Mailbox Store and then SRV\Public Folder Store, each with the
   // store name as its last argument.
   add(new MAPINodes$MAPINode
      (
         this, server, server+"\\"+"Mailbox Store",
         "PRIVATE_STORE_TYPE", true, "Mailbox Store"
      )
   );

   add(new MAPINodes$MAPINode
      (
         this, server, server+"\\"+"Public Folder Store",
         "PUBLIC_STORE_TYPE", true, "Public Folder Store"
      )
   );
   }
/**
 * init the existing user nodes under the mailbox node
 * @param server - server
 */
public final void addMAPIUserNode(String server, String sDisplayName, String ui, String userID)
   {
   server = server.toUpperCase();
   // The user's folder segment is the StringCodec encoding of userID, the same encoding
   // removePrefixToPath applies to fldID.
   String path = server+"\\"+"Mailbox Store"+"\\"+StringCodec.encode(userID);
   add(new MAPINodes$MAPIUserNode(this, server, path, ui, userID, sDisplayName));
   }

public final void addMAPIMessageNode(String server, String path, String ui, String fldID, int type, byte[] bstr, long ms, String sClsC)
   {
   server = server.toUpperCase();
   String sPath = removePrefixToPath(path, server, fldID);
   add
   (
         new MAPINodes$MAPIMessageNode
         (
            this, server, sPath, ui, fldID, true,
            new PT_BINARY(type, bstr), ms, sClsC
         )
   );
   }
public final void addMAPIMailNode(String server, String path, String ui, String fldID,
   int type, byte[] eid,       String sMessageClass, String sFrom,       String sTo,
   long ms,                    long us,              long ds,           String path1,
   long lType)
   {
   server = server.toUpperCase();
   String sPath = removePrefixToPath(path, server, fldID);
   add
   (
         new MAPINodes$MAPIMailNode
         (
            this, server, sPath, ui, fldID, new PT_BINARY(type, eid), sMessageClass, sFrom,
            sTo,  ms, us, ds, path1, lType
         )
   );
   }

private final String removePrefixToPath(String path, String server, String fldID)
   {
   // Example with server SRV: x\IPM_SUBTREE\News\Daily becomes SRV\Public Folder Store\News\Daily,
   // and x\@PR_IPM_SUBTREE_ENTRYID\Inbox becomes SRV\Mailbox Store, then the encoded fldID, then
   // \Inbox. The two substring calls drop everything up to the second backslash. A single segment
   // or any other second segment returns the path unchanged.
   String[] arr = StringUtil.splitString(path, "\\");
   if(arr.length>1)
   {
      if("IPM_SUBTREE".equals(arr[1]))
      {
         if(arr.length==2)
            return server+"\\"+"Public Folder Store";
         else
         {
            String sTmp = path.substring(path.indexOf("\\")+1, path.length());
            sTmp = sTmp.substring(sTmp.indexOf("\\")+1, sTmp.length());
         return server+"\\"+"Public Folder Store"+"\\"+sTmp;
         }
      }
      else if("@PR_IPM_SUBTREE_ENTRYID".equals(arr[1]))
      {
         if(arr.length==2)
            return server+"\\"+"Mailbox Store"+"\\"+StringCodec.encode(fldID);
         else
         {
            String sTmp = path.substring(path.indexOf("\\")+1, path.length());
            sTmp = sTmp.substring(sTmp.indexOf("\\")+1, sTmp.length());
            return server+"\\"+"Mailbox Store"+"\\"+StringCodec.encode(fldID)+"\\"+sTmp;
         }
      }
      else
         return path;
   }
   else
      return path;
   }

/**
 * Same mapping as removePrefixToPath, except the mailbox segment is DisplayName inserted as given
 * rather than an encoded folder id.
 */
private final String removePrefixToDisplayPath(String path, String server, String DisplayName)
{
   String[] arr = StringUtil.splitString(path, "\\");
   if(arr.length>1)
   {
      if("IPM_SUBTREE".equals(arr[1]))
      {
         if(arr.length==2)
            return server+"\\"+"Public Folder Store";
         else
         {
            String sTmp = path.substring(path.indexOf("\\")+1, path.length());
            sTmp = sTmp.substring(sTmp.indexOf("\\")+1, sTmp.length());
            return server+"\\"+"Public Folder Store"+"\\"+sTmp;
         }
      }
      else if("@PR_IPM_SUBTREE_ENTRYID".equals(arr[1]))
      {
         if(arr.length==2)
            return server+"\\"+"Mailbox Store"+"\\"+DisplayName;
         else
         {
            String sTmp = path.substring(path.indexOf("\\")+1, path.length());
            sTmp = sTmp.substring(sTmp.indexOf("\\")+1, sTmp.length());
            return server+"\\"+"Mailbox Store"+"\\"+DisplayName+"\\"+sTmp;
         }
      }
      else
         return path;
   }
   else
      return path;
}

public static final String getUserDisplayName(String sEmailAddress)
{
   String cName = "CN=";
   // The decoded bytes become a String in the platform's default charset. The last slash-separated
   // segment is then checked for the case-sensitive CN= marker.
   String sDN = new String(StringCodec.decode(sEmailAddress));
   String[] arr = StringUtil.splitString(sDN, "/");
   int nIndex = arr.length - 1;
   if(nIndex == -1)
      return sDN;
   String name = arr[nIndex];
   int nLength = cName.length();
   // Example: a DN ending in /CN=alice yields alice. A last segment without CN=, or one that is
   // just CN=, returns the whole decoded DN.
   if((name.length()>nLength) && (name.indexOf(cName)>=0))
      return name.substring(nLength);
   else
      return sDN;
}

/**
 * Method getDisplayPath.
 * @param path
 * @return String
 */
public static final String getDisplayPath(String path)
{
   String msgPath = path;
   String sPostFix = "\\";
   String[] arr = StringUtil.splitString(path, sPostFix);

   // Only mailbox paths are rewritten: they need at least three segments with Mailbox Store
   // second, and MAPIExMessageBackupManager.getDisplayName looks up the third.
   if(arr.length>2 && (arr[1].equals("Mailbox Store")))
   {
      String DisplayName = arr[2];
      DisplayName = MAPIExMessageBackupManager.getDisplayName(DisplayName);
      msgPath = StringUtil.replaceString(msgPath, arr[2], DisplayName);
      // Runs on the whole path after the name is substituted, so every 0x1f character in it
      // becomes a backslash.
      msgPath = ConvertSpeicalSepartorCharToNormal(msgPath);
   }
   return msgPath;
}

public static final String getDisplayPath(String path, String subject)
{
   String msgPath = path;
   String sPostFix = "\\";
   String[] arr = StringUtil.splitString(path, sPostFix);

   if(arr.length > 2)
   {
      if(arr[1].equals("Mailbox Store"))
      {
         String DisplayName = arr[2];
         DisplayName = MAPIExMessageBackupManager.getDisplayName(DisplayName);
         msgPath = StringUtil.replaceString(msgPath, arr[2], DisplayName);
         msgPath = ConvertSpeicalSepartorCharToNormal(msgPath);
      }

      // This check runs on the possibly renamed path and for any store, not only mailboxes. The
      // file name of a .msg path is replaced by the message subject.
      if(msgPath.endsWith(".msg"))
      {
         int nMaxSubjectLen = 32;
         java.io.File msg = new java.io.File(msgPath);
         String sTmpParentPath = msg.getParent();
         // Subjects over 32 characters keep the first 31 plus three dots, so a 40-character
         // subject becomes 34 characters. Trimming comes after that, a blank subject becomes No
         // Subject, and subject must not be null.
         if(subject.length() > nMaxSubjectLen)
         {
            String sTmp = subject.substring(0, nMaxSubjectLen-1);
            sTmp = sTmp + "...";
            subject = sTmp;
         }
         subject = subject.trim();
         if("".equals(subject))
            subject = "No Subject";
         msgPath = sTmpParentPath + java.io.File.separator + subject;
      }
   }
   return msgPath;
}

public static final String getWebDisplayPath(String path)
{
   String msgPath = path;
   String sPostFix = "\\";
   String[] arr = StringUtil.splitString(path, sPostFix);

   if(arr.length>2 && (arr[1].equals("Mailbox Store")))
   {
      String sEmailAddress = arr[2];
      // The display name is computed once for each distinct segment and cached in the shared
      // userMap. Unlike getDisplayPath, 0x1f characters are left as they are.
      if(!userMap.containsKey(sEmailAddress))
      {
         String DisplayName = getUserDisplayName(sEmailAddress);
         userMap.put(sEmailAddress, DisplayName);
      }
      String DisplayName = (String)userMap.get(sEmailAddress);
      msgPath = StringUtil.replaceString(msgPath, arr[2], DisplayName);
   }
   return msgPath;
}

public static final String getActualFilePath(String path)
{
   String msgPath = path;

   // This path is split on the StringCodec encoding of a backslash, and its second segment is
   // compared with the encoded store name.
   String sPostFix = StringCodec.encode("\\");
   String[] arr = StringUtil.splitString(path, sPostFix);

   if(arr.length>2 && (arr[1].equals(StringCodec.encode("Mailbox Store"))))
   {
      String sEntryID = arr[2];
      // Searches by value in a linear scan: the first entry in HashMap order whose display name
      // equals the third segment supplies the address. With no match the path comes back
      // unchanged.
      Iterator it = userMap.entrySet().iterator();
      while(it.hasNext())
      {
         Map.Entry el = (Map.Entry)it.next();
         if(sEntryID.equals((String)el.getValue()))
         {
            msgPath = StringUtil.replaceString(msgPath, arr[2], (String)el.getKey());
            break;
         }
      }
   }
   String sResutl = msgPath;
   return sResutl;
}

public static final String ConvertSpeicalSepartorCharToNormal(String DisplayName)
{
   String result = StringUtil.replaceString
   (
      DisplayName, new Character((char)0x1f).toString(), "\\"
   );
   return result;
}
}
