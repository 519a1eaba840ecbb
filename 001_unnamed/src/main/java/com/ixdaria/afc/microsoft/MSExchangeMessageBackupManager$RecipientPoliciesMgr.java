package com.ixdaria.afc.microsoft;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * The recipient policies of a domain: the primary SMTP domains they give, in the order the Exchange
 * store library lists them.
 */
public class MSExchangeMessageBackupManager$RecipientPoliciesMgr
{
	/**
	 * This is a linked set: a domain listed twice is kept once, at its first place.
	 */
	private Set primarySMTPDomains = new LinkedHashSet();

	/**
	 * Called by the library for each primary SMTP domain.
	 */
	public final void addPrimarySMTPDomain(String sDomain)
	{
		primarySMTPDomains.add(sDomain);
	}

	public final Set getPrimarySMTPDomainSet()
	{
		// The live set is returned, not a copy.
		return primarySMTPDomains;
	}
}
