/*
 * Purges one backup set, or all of them, on a server given by protocol and host, from the command
 * line. main checks the arguments and builds the command. The constructor attaches the console
 * listener to a shared BackupSetEvent. purgeBackupSet then sends a PurgeRequest through that event
 * and reports progress to standard output and failures to standard error.
 */
package unnamed;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.util.EventListener;

public class PurgeBackupSetCmd
{
	// EventListener that listens to all BackupSetEvents
	private EventListener listener = new EventAdapter()
	{
		public final void doLogInfo(LogEvent e)
		{
			String msg = e.getMsg();
			System.out.println(msg);
		}

		// When the exception has a non-empty message, only that message is printed; otherwise the
		// event's own message and the full stack trace are printed.
		public final void doLogError(LogEvent e)
		{
			Throwable ex = e.getException();
			String msg = ex.getMessage();
			if(msg != null && !"".equals(msg))
			{
				System.err.println(msg);
			}
			else
			{
				msg = e.getMsg();
				System.err.println(msg);
				ex.printStackTrace(System.err);
			}
		}
	};

	private Pauser sleeper = new Pauser();

	private BackupSetEvent event = null;

	private String loginName;
	private String password;
	private String backupSetId;
	private String backupSetName;
	private String protocol;
	private String host;

	public PurgeBackupSetCmd(
		String loginName,
		String password,
		String bid,
		String name,
		String protocol,
		String host) {

		this.loginName = loginName;
		this.password = password;
		this.backupSetId = bid;
		this.backupSetName = name;
		this.protocol = protocol;
		this.host = host;

		// The listener has to be attached here, before purgeBackupSet fires anything, so that
		// every log message reaches the console.
		event = new BackupSetEvent();
		event.addListener(listener);
	}

	private final void purgeBackupSet() {
		int retry = 10;

		String id = backupSetId;

		// The label only shapes the log text: both empty gives "All BackupSets", an empty ID falls
		// back to the name, otherwise the ID is shown; the request still gets both raw values.
		if("".equals(backupSetId) && "".equals(backupSetName))
		{
			id = "All BackupSets";
		}
		else if("".equals(backupSetId))
		{
			id = backupSetName;
		}
		else
		{
			id = backupSetId;
		}

		String msg = "["+id+"] Purging BackupSet '"+id+"' ...";
		event.fireLogInfoEvent(msg);

		// Each failure is logged and followed by a 60000 ms pause, so ten failures wait about ten
		// minutes; after the tenth the method returns with no further message.
		for (int i = 0; i < retry; i ++) {
			// loop 10 times at most
			try{
				PurgeRequest purge = new PurgeRequest(loginName, password,backupSetId,backupSetName, protocol,host);
				purge.sendPurge(event);
				msg = "["+id+"] Purged BackupSet '"+id+"'.";
				event.fireLogInfoEvent(msg);
				break;
			} catch(Exception e) {
				msg = "[BackupSetCmd.purgeBackupSet]: Error logging end to server. Exception = '"+e.getMessage()+"'";
				event.fireLogErrorEvent(e);
				sleeper.sleep(60000l);
			}
		}
	}

	public final static void main(String[] args)
	{
		try
		{
			if(args.length < 4)
			{
				System.err.println("Usage: " + "java PurgeBackupSet " + " [LoginName] [Password] [Protocol] [Host] [-ID=BackupSetID]/[-NAME=BackupSetName]");
				System.exit(-1);
				return;
			}
			String loginName = args[0];
			String password = args[1];
			String protocol = args[2];
			String host = args[3];
			String backupSetId = "";
			String backupSetName = "";

			if(args.length == 5){
				// The fifth argument is split at its first "="; "-ID=abc" sets the ID, any other
				// key such as "-NAME=Daily" sets the name, and an argument with no "=" or starting
				// with "=" is ignored.
				int i = args[4].indexOf("=");
				if(i>0){
					String param = args[4].substring(0,i);
					String value = args[4].substring(i+1);

					
					if(param.equals("-ID"))	backupSetId = value;
					else	backupSetName = value;
				}
			}else if(args.length > 5){
				System.err.println("Too many parameter ");
				System.err.println("Usage: " + "java PurgeBackupSet " + " [LoginName] [Password] [Protocol] [Host] [-ID=BackupSetID]/[-NAME=BackupSetName]");
				System.exit(-1);
				return;
			}
			
			
				PurgeBackupSetCmd purgeBackupSetCmd = new PurgeBackupSetCmd(loginName,password, backupSetId, backupSetName, protocol,host);

			purgeBackupSetCmd.purgeBackupSet();
		}
		catch(Throwable t)
		{
			t.printStackTrace(System.err);
			System.exit(-1);
		}
	}

}
