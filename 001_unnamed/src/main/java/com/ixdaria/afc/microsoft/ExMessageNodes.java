/*
 * Collects Exchange backup tree nodes in a Vector and ties each node to the Active Directory
 * domain. The domain, user and store-type adders build relative paths such as domain/MBX/user. The
 * item and message adders take full paths under sHeaderPath, strip that prefix and swap the first
 * segment for the AD domain from the shared ExDomainPathMgr. Some adders also ask the
 * MSExchangeMessageBackupManager instance whether a path exists or what type a mailbox is.
 */
package com.ixdaria.afc.microsoft;

import unnamed.WindowsUtil;

import java.util.Vector;

import unnamed.StringUtil;

public class ExMessageNodes extends Vector
{

    public ExMessageNodes(ExDomainPathMgr exdomainpathmgr)
    {
        // Starts with room for 64 nodes and grows by 64 at a time, matching INIT_SIZE.
        super(64, 64);
        exDomainPathMgr = exdomainpathmgr;
    }

    public ExMessageNodes(int i, ExDomainPathMgr exdomainpathmgr)
    {
        super(i, i);
        exDomainPathMgr = exdomainpathmgr;
    }

    private final void jbInit()
    {
    }

    public final void addNode(String domain, String account)
        throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
    {
        String regKey = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Exchange\\Setup\\Services Version";
        long version60 = 60L;
        long version65 = 65L;
        // An empty or null account means a whole-domain node whose path is the domain itself; if
        // the domain is also empty, the call throws.
        if((account == null) || ("".equals(account)))
        {
            if((domain != null) && (!"".equals(domain)))
                add(new ExMessageNodes$ExNode(this, domain, domain, "DOMAIN_TYPE", true));
            else
                throw new MSExMessageExpt("[ExMessageNodes.addNode]Fail to add null Node");
        } else
        {
            WindowsUtil windowsutil = new WindowsUtil();
            long version = 0L;
            // Only Services Version values 60 and 65 are handled; any other value throws
            // MSExMessageExpt.
            version = windowsutil.getRegistryDWORD("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Exchange\\Setup\\Services Version");
            if(version == 60L)
            {
                // The account must contain '@'. The user name is everything before the last '@',
                // and without one substring(0, -1) throws StringIndexOutOfBoundsException.
                String userName = account.substring(0, account.lastIndexOf('@'));
                String userDomain = account.substring(account.lastIndexOf('@') + 1, account.length());
                String nodePath = (new StringBuffer()).append(domain).append("/").append("MBX").append("/").append(userName).toString();
                add(new ExMessageNodes$ExNode(this, domain, nodePath, "USER_TYPE", true));
            } else
            if(version == 65L)
            {
                String userName = account.substring(0, account.lastIndexOf('@'));
                String userDomain = account.substring(account.lastIndexOf('@') + 1, account.length());
                // When the account's domain matches the node domain, the mailbox is named by the
                // user part alone, giving the same path as on version 60.
                if(userDomain.equals(domain))
                {
                    String nodePath = (new StringBuffer()).append(domain).append("/").append("MBX").append("/").append(userName).toString();
                    add(new ExMessageNodes$ExNode(this, domain, nodePath, "USER_TYPE", true));
                } else
                {
                    String nodePath = (new StringBuffer()).append(domain).append("/").append("MBX").append("/").append(userName).toString();
                    String fullPath = (new StringBuffer()).append("file://./backofficestorage/").append(nodePath).toString();
                    String mailboxPath = null;
                    if(MSExchangeMessageBackupManager.getInstance(new MSExchangeMessageBackupEvent()).pathExist(fullPath, fullPath))
                        mailboxPath = (new StringBuffer()).append(domain).append("/").append("MBX").append("/").append(userName).toString();
                    else
                        mailboxPath = (new StringBuffer()).append(domain).append("/").append("MBX").append("/").append(account).toString();
                    add(new ExMessageNodes$ExNode(this, domain, mailboxPath, "USER_TYPE", true));
                }
            } else
            {
                throw new MSExMessageExpt("[addNode] Error - Invalid Exchange Server Version");
            }
        }
    }

    public final void addTypeNode(String domain)
    {
        String mbxPath = (new StringBuffer()).append(domain).append("/").append("MBX").toString();
        // Adds a domain's two store-type children in this order: for corp, first corp/MBX typed
        // MBX, then corp/Public Folders typed Public Folders.
        add(new ExMessageNodes$ExNode(this, domain, mbxPath, "MBX", true));
        String publicPath = (new StringBuffer()).append(domain).append("/").append("Public Folders").toString();
        add(new ExMessageNodes$ExNode(this, domain, publicPath, "Public Folders", true));
    }

    public final void addPublicNode(String domain, String fullPath, boolean flag, String uID, String rID)
    {
        // fullPath must begin with sHeaderPath, which is cut by length without being checked. The
        // remainder must hold a '/' after the domain, or substring throws.
        String relPath = fullPath.substring("file://./backofficestorage/".length());
        String adDomain = exDomainPathMgr.getADDomain();
        String nodePath = (new StringBuffer()).append(adDomain).append(relPath.substring(relPath.indexOf("/"), relPath.length())).toString();
        add(new ExMessageNodes$ExMessageNode(this, adDomain, "", "PUBLIC_FILE_TYPE", nodePath, flag, uID, rID));
    }

    public final void addPublicMessageNode(String domain, String fullPath, boolean flag, String uID, String rID, String subject, String from, String to, String date,
            String messageClass, boolean hasAttachment)
    {
        // Same path rewrite as addPublicNode, but the node also carries the message's subject,
        // sender, recipients, date, class and attachment flag.
        String relPath = fullPath.substring("file://./backofficestorage/".length());
        String adDomain = exDomainPathMgr.getADDomain();
        String nodePath = (new StringBuffer()).append(adDomain).append(relPath.substring(relPath.indexOf("/"), relPath.length())).toString();
        add(new ExMessageNodes$ExMessageMailNode(this, adDomain, "", "PUBLIC_FILE_TYPE", nodePath, flag, uID, rID, subject, from, to, date, messageClass, hasAttachment));
    }

    public final void addNode(String domain, String itemName, String fullPath, boolean flag, String uID, String rID)
        throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary
    {
        String relPath = fullPath.substring("file://./backofficestorage/".length());
        String adDomain = exDomainPathMgr.getADDomain();
        String nodePath = (new StringBuffer()).append(adDomain).append(relPath.substring(relPath.indexOf("/"), relPath.length())).toString();
        // Nothing is added when flag is false.
        if(flag)
        {
            String parts[] = StringUtil.splitString(nodePath, String.valueOf('/'));
            ExMessageNodes$ExMessageNode exmessagenode = null;
            // A four-segment path with MBX second, such as corp/MBX/alice/Inbox, is a top folder
            // of a mailbox. Its node type comes from the manager's getMailboxType, with OTHERS
            // mapped to USR_ITEM_TYPE.
            if((parts.length == 4) && (parts[1].equals("MBX")))
            {
                String mailboxType = MSExchangeMessageBackupManager.getInstance(new MSExchangeMessageBackupEvent()).getMailboxType(nodePath);
                if("OTHERS".equals(mailboxType))
                    exmessagenode = new ExMessageNodes$ExMessageNode(this, adDomain, itemName, "USR_ITEM_TYPE", nodePath, flag, uID, rID);
                else
                    exmessagenode = new ExMessageNodes$ExMessageNode(this, adDomain, itemName, mailboxType, nodePath, flag, uID, rID);
            } else
            {
                exmessagenode = new ExMessageNodes$ExMessageNode(this, adDomain, itemName, "USR_ITEM_TYPE", nodePath, flag, uID, rID);
            }
            add(exmessagenode);
        }
    }

    public final void addNode(String domain, String itemName, String fullPath, boolean flag, String uID, String rID,
            String subject, String from, String to, String date, String messageClass, boolean hasAttachment)
    {
        String relPath = fullPath.substring("file://./backofficestorage/".length());
        String adDomain = exDomainPathMgr.getADDomain();
        String nodePath = (new StringBuffer()).append(adDomain).append(relPath.substring(relPath.indexOf("/"), relPath.length())).toString();
        // Unlike the six-argument addNode, this adds the message node whatever flag holds, and
        // always types it USR_ITEM_TYPE.
        add(new ExMessageNodes$ExMessageMailNode(this, adDomain, itemName, "USR_ITEM_TYPE", nodePath, flag, uID, rID, subject, from, to, date, messageClass, hasAttachment));
    }

    private static final int INIT_SIZE = 64;
    /**
     * Holds the same literal prefix that all four full-path adders strip by length from fullPath.
     */
    public static final String sHeaderPath = "file://./backofficestorage/";
    public ExDomainPathMgr exDomainPathMgr;
}
