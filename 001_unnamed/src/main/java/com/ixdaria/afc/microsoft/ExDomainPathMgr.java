/*
 * Rewrites the first segment of slash-separated Exchange store paths to one of two domains: the
 * Active Directory domain given to the constructor, or a valid SMTP domain that getValidDomain
 * picks once from the backup manager's recipient policies. Only the two-argument constructor sets
 * both domains. After that, path rewriting is pure string work with no further calls to the
 * manager.
 */
package com.ixdaria.afc.microsoft;

import java.util.Iterator;
import java.util.Set;

import unnamed.StringUtil;

public class ExDomainPathMgr
{

    public ExDomainPathMgr(MSExchangeMessageBackupManager msexchangemessagebackupmanager)
    {
        msExMsgMgr = msexchangemessagebackupmanager;
    }

    public ExDomainPathMgr(MSExchangeMessageBackupManager msexchangemessagebackupmanager, String domain)
    {
        msExMsgMgr = msexchangemessagebackupmanager;
        sActiveDirectoryDomain = domain;
        sValidDomain = getValidDomain(sActiveDirectoryDomain);
    }

    // First primary SMTP domain that has public folders, else the first one, else the given domain
    private final String getValidDomain(String domain)
    {
        Set set = msExMsgMgr.getRecipientPoliciesMgr(domain).getPrimarySMTPDomainSet();
        for(Iterator iterator = set.iterator(); iterator.hasNext();)
        {
            String smtpDomain = (String)iterator.next();
            String publicFolderPath = (new StringBuffer()).append("file://./backofficestorage/").append(smtpDomain).append("/").append("Public Folders").toString();
            if(msExMsgMgr.pathExist(publicFolderPath, publicFolderPath))
                return smtpDomain;
        }

        // When no domain has public folders, a fresh iterator yields the first element in the
        // set's iteration order. An empty set falls back to the AD domain passed in.
        Iterator iterator1 = set.iterator();
        String firstDomain;
        if(iterator1.hasNext())
            firstDomain = (String)iterator1.next();
        else
            return domain;
        return firstDomain;
    }

    // Replaces the leading domain part of the path
    private final String replaceDomain(String path, String domain)
    {
        String blank = "";
        String parts[] = StringUtil.splitString(path, String.valueOf('/'));
        if(parts.length > 1)
            return (new StringBuffer()).append(domain).append(path.substring(path.indexOf("/"), path.length())).toString();
        else
            return path;
    }

    public final String getValidDomainPath(String path)
    {
        String blank = "";
        String result = path;
        String parts[] = StringUtil.splitString(path, String.valueOf('/'));
        // Example with valid domain mail.corp: corp/MBX/alice becomes mail.corp/MBX/alice, while a
        // single-segment path such as corp comes back unchanged.
        if(parts.length > 1)
            result = replaceDomain(path, sValidDomain);
        return result;
    }

    public final String getADDomainPath(String path)
    {
        String blank = "";
        String result = path;
        String parts[] = StringUtil.splitString(path, String.valueOf('/'));
        if(parts.length > 1)
            result = replaceDomain(path, sActiveDirectoryDomain);
        return result;
    }

    public final String getValidDomain()
    {
        return sValidDomain;
    }

    public final String getADDomain()
    {
        return sActiveDirectoryDomain;
    }

    private String sActiveDirectoryDomain;
    private String sValidDomain;
    private MSExchangeMessageBackupManager msExMsgMgr;
}
