/*
 * Uploads the profile to the server and then mirrors it locally. sendProfile throws IOException if
 * the server returns an error, before any local file is written. After a successful reply it saves
 * the profile file, writes the id=name list, creates directories, and rewrites the logout and
 * offline lists through the inherited helpers.
 */
package unnamed;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ProfileSaveTask extends BackupTask2
{
	private AppContext context;
	private String login;
	private String password;
	private boolean sendReport;
	
	public ProfileSaveTask(AppContext context, String login, String password)
	{
		// Sending the report defaults to true.
		this(context, login, password, true);
	}
	
	public ProfileSaveTask(AppContext context, String login, String password, boolean sendReport)
	{
		this.context = context;
		this.login = login;
		this.password = password;
		this.sendReport = sendReport;
	}
	
	public final void sendProfile()
		throws IOException
	{
		Profile2 profile = context.getProfile();
		// The profile goes to the server as UTF-8 XML bytes.
		byte[] profileBuf = profile.toXml().getBytes("UTF8");

		BaseRequest request = new SetProfileRequest(context, login, password, profileBuf, sendReport);
		if (Logger.debug)
			Logger.log("SetProfile", "Login: " + login + ", SendReport: " + sendReport);
		InputStream responseBuf = request.openStream();

		try
		{
			ServerResponse response = ServerResponse.parse(responseBuf);
			if (response instanceof ErrorResponse)
				throw new IOException(response.toString());
		}
		finally
		{
			responseBuf.close();
		}

		profile.saveTo(context.getProfileFile());

		ArrayList bsetList = profile.getBackupSets();
		if(bsetList != null)
		{
			File bsetIdFile = context.getBackupSetListFile();
			// One "id=name" line per backup set; FileWriter replaces the previous contents.
			BufferedWriter bw = new BufferedWriter(new FileWriter(bsetIdFile));
			try
			{
				for(int i=0; i< bsetList.size(); i++)
				{
					BackupSet bset = (BackupSet) bsetList.get(i);
					String backupSetId = bset.getBackupSetId();
					String backupSetName = bset.getName();
					bw.write(backupSetId);
					bw.write("=");
					bw.write(backupSetName);
					bw.newLine();
				}
			}
			finally
			{
				bw.close();
			}
		}

		//create all backupset config, temp and ipc directories
		createDirectories(context);

		//write logout bset file.
		writeLogoutBsetFile(context);

		//write offline bset file.
		writeOfflineBsetFile(context);
	}

	/**
	 * Built without an event, so the inherited helpers report nothing; run only prints exceptions.
	 */
	public final void run()
	{
		try
		{
			sendProfile();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
