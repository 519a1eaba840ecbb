package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * A message in a folder: its entry ID, message class, sender, recipients, the times it was received,
 * sent and last modified, its subject (the name it is shown by) and its size.
 */
public class MAPINodes$MAPIMailNode
extends MAPINodes$MAPINode
{
	private String sMessageClass;
	private String sFrom;
	private String sTo;
	private long lRecDate;
	private long lSendDate;
	private long lLastModified;
	private String sSubject;
	private long lSize;

	public MAPINodes$MAPIMailNode(MAPINodes nodes, String sServer, String sPath, String sType, String sUserDN, PT_BINARY entryID,
		String sMessageClass, String sFrom, String sTo, long lRecDate, long lSendDate, long lLastModified, String sSubject, long lSize)
	{
		// A message is never a folder, and its subject is also the name it is shown by.
		super(nodes, sServer, sPath, sType, false, sSubject);
		// The base leaves the user DN as "" and the entry ID as null, so they are set here.
		this.sUserDN = sUserDN;
		this.entryID = entryID;
		this.sMessageClass = sMessageClass;
		this.sFrom = sFrom;
		this.sTo = sTo;
		this.lRecDate = lRecDate;
		this.lSendDate = lSendDate;
		this.lLastModified = lLastModified;
		this.sSubject = sSubject;
		this.lSize = lSize;
	}

	public final String getMessageClass()
	{
		return sMessageClass;
	}

	public final String getFrom()
	{
		return sFrom;
	}

	public final String getTo()
	{
		return sTo;
	}

	public final long getRecDate()
	{
		return lRecDate;
	}

	public final long getSendDate()
	{
		return lSendDate;
	}

	public final long getLastModified()
	{
		return lLastModified;
	}

	public final String getSubject()
	{
		return sSubject;
	}

	public final long getSize()
	{
		return lSize;
	}
}
