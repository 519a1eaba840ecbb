package com.ixdaria.afc.microsoft;

/**
 * <b>[CLASS DESCRIPTION]</b><br>
 * A message: an ExMessageNode with its subject, sender, recipients, date, message class and whether
 * it has attachments.
 */
public class ExMessageNodes$ExMessageMailNode
extends ExMessageNodes$ExMessageNode
{
	private String sSubject;
	private String sFrom;
	private String sTo;
	private String sDate;
	private String sMessageClass;
	private boolean bHasAttachment;

	public ExMessageNodes$ExMessageMailNode(ExMessageNodes nodes, String sDomain, String sName, String sType, String sPath, boolean bDir,
		String sUID, String sRID, String sSubject, String sFrom, String sTo, String sDate, String sMessageClass, boolean bHasAttachment)
	{
		// The folder flag and both IDs go to the base; the rest is message data.
		super(nodes, sDomain, sName, sType, sPath, bDir, sUID, sRID);
		this.sSubject = sSubject;
		this.sFrom = sFrom;
		this.sTo = sTo;
		this.sDate = sDate;
		this.sMessageClass = sMessageClass;
		this.bHasAttachment = bHasAttachment;
	}

	public final String getSubject()
	{
		return sSubject;
	}

	public final String getFrom()
	{
		return sFrom;
	}

	public final String getTo()
	{
		return sTo;
	}

	/**
	 * The store gives one date for a message, which stands for both the received and sent date.
	 */
	public final String getReceivedDate()
	{
		return sDate;
	}

	/**
	 * This reads the same field as getReceivedDate, so the two never differ.
	 */
	public final String getSentDate()
	{
		return sDate;
	}

	public final String getMessageClass()
	{
		return sMessageClass;
	}

	public final boolean hasAttachment()
	{
		return bHasAttachment;
	}
}
