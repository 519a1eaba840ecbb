/*
 * Holds one mail's id, sender, recipients, subject, and receive and send dates as strings, each
 * set once by the constructor.
 */
package unnamed;

/**
 * The mail fields of a backed-up mail.
 */
class MailInfo
{
	final String id;
	final String from;
	final String to;
	final String subject;
	final String receiveDate;
	final String sendDate;

	MailInfo(String id, String from, String to, String subject, String receiveDate, String sendDate)
	{
		this.id = id;
		this.from = from;
		this.to = to;
		this.subject = subject;
		this.receiveDate = receiveDate;
		this.sendDate = sendDate;
	}
}
