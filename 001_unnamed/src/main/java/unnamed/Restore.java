/*
 * Restores files of a backup set from a server to a local path, driven from the console. main
 * gathers the set name, source and target paths, restore date, overwrite mode and permission flag
 * in one of three ways: by prompting, from the file default.df, or from command-line flags. It
 * then finds the set in the user profile and builds a Restore. restore() takes the login,
 * password, server URL and encryption key from the AppContext, normalises both paths, and runs
 * OnlineRestoreCommand2 with a RestoreAdapter attached to print progress.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class Restore extends ObmCallInterface
	{
	private String sourcePath;
	
	private String targetPath;
	private BackupSetRef bsetRef;
	
	
	/**
	 * Stays 0 unless set: the interactive answers give 2 for yes and 4 for no, while the -all flag
	 * gives 2 and -none gives 0.
	 */
	private int overwriteMode = 0;
	private String restoreDate;
	private AppContext ax;
	private boolean setPermission = true;

	/**
	 * One reader over standard input serves every prompt in main.
	 */
	private static BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
	
	private static ObcRes res = AppContext.getRes();
	/**
	 * Messages are looked up once, when the class loads, from the resources returned by
	 * AppContext.getRes.
	 */
	private static String WRONG_PARAMETER = res.getMessage("CMD_WRONG_PARAMETER");
	private static String BACKUPSET_NOT_FOUND = res.getMessage("BACKUPSET_NOT_FOUND");

	public Restore(AppContext ax, BackupSetRef bref, String sourcePath, String targetPath, int overwriteMode, String restoreDate, boolean setPermission) {
		super();
		this.ax = ax;
		this.sourcePath = sourcePath;
		this.targetPath = targetPath;
		this.bsetRef = bref;
		this.overwriteMode = overwriteMode;
		this.restoreDate = restoreDate;
		this.setPermission = setPermission;
	
		}
	
	public final void restore()
		{
		ProgressCallback eventListener = new ProgressCallback();
		RestoreAdapter consoleFlow = new RestoreAdapter();
		eventListener.addListener(consoleFlow);

		String obsLoginName = this.ax.getUserProfile().getLoginName();
		
	    String obsPassword = ax.getUserProfile().getPassword();
	    
	    String obsServerUrl = ax.getSettings().getProtocol()+"://"+ax.getSettings().getHost();
	    
	    BackupSetInfo bsetInfo = ax.getSettings().getBackupSetInfo(bsetRef.getBackupSetId());
	    
	    String encryptionKey = "";
	    
	    
		// The key stays empty when the settings hold no info for this set's ID.
		if(bsetInfo !=null) encryptionKey = bsetInfo.getEncryptionKey();

                                                                
	    // Both paths are normalised here, just before the command is built, so the stored fields
	    // change on each call.
	    sourcePath = Path_Fix(sourcePath);
	    targetPath = Path_Fix(targetPath);
	    
	    String timestamp = this.currentTimestamp();
	    
	    new OnlineRestoreCommand2(ax, obsLoginName, obsPassword, obsServerUrl, encryptionKey, bsetRef, sourcePath, targetPath, eventListener,  overwriteMode,  restoreDate, timestamp,setPermission).runRestoreSafely();
	    // The adapter is detached after runRestoreSafely returns, so a later restore on the same
	    // callback does not print through it.
	    eventListener.removeListener(consoleFlow);
	    
		}

	/**
	 * Collapses each doubled backslash into a single one, so a path typed as C:\\data\\x becomes
	 * C:\data\x.
	 */
	public final String Path_Fix(String original)
		{

		return StringUtil.replaceString(original,"\\\\","\\");
		
		
		
		}
	/**
	 * Builds the local time as year, month, day, hour, minute and second joined by "-", with every
	 * part after the year padded to two digits; Calendar counts months from 0, hence the +1, so
	 * January gives 01 and 9:05:03 gives 09-05-03.
	 */
	private final String currentTimestamp()
		{
		Calendar now = Calendar.getInstance();
		int year = now.get(java.util.Calendar.YEAR);
		int month = now.get(java.util.Calendar.MONTH) + 1;
		int date = now.get(java.util.Calendar.DATE);
		int hour = now.get(java.util.Calendar.HOUR_OF_DAY);
		int minute = now.get(java.util.Calendar.MINUTE);
		int second = now.get(java.util.Calendar.SECOND);
		StringBuffer buf = new StringBuffer();
		
		final String SEP = "-";
		
		String yearS = Integer.toString(year);
		buf.append(yearS).append(SEP);
		String monthS = Integer.toString(month);
		if (month < 10) {
			monthS = "0" + monthS;
		}
		buf.append(monthS).append(SEP);
		String dateS = Integer.toString(date);
		if (date < 10) {
			dateS = "0" + dateS;
		}
		buf.append(dateS).append(SEP);
		String hourS = Integer.toString(hour);
		if (hour < 10) {
			hourS = "0" + hourS;
		}
		buf.append(hourS).append(SEP);
		String minuteS = Integer.toString(minute);
		if (minute < 10) {
			minuteS = "0" + minuteS;
		}
		buf.append(minuteS).append(SEP);
		String secondS = Integer.toString(second);
		if (second < 10) {
			secondS = "0" + secondS;
		}
		buf.append(secondS);
	
		return buf.toString();
	
		}
	
	public static  void main(String[] argv) throws IOException,ParserConfigurationException, SAXException, BackupException2,ConfigException, DataFormatException
		{

		String line = "";
		String bsetName = "";
		String target = "";
		String from = "";
		String restore_from_date = "";
		boolean setPermission = true;

		int overwriteMode = 0;
		
	
		// Interactive mode
		if (argv.length == 0)
			{
			
			// start interacting with user
			
			System.out.print("Enter BackupSet Name: ");
			line = br.readLine();
			bsetName = line;
			
			System.out.print("Enter path of file(s) from server: ");
			line = br.readLine();
			from = line;
			
			System.out.print("Enter path of file(s) restore to: ");
			line = br.readLine();
			if (!line.equals("")) {
				target = line;
			}
			
			System.out.print("Do you want to restore from previous date? Yes/No >> ");
			// Answers are lower-cased first, so "YES" counts; any answer other than yes or no
			// leaves restore_from_date empty, and likewise leaves overwriteMode at 0 below.
			String answer1 = br.readLine().toLowerCase();
			if("yes".equals(answer1)){
				System.out.println("Please enter the date you want to restore (yyyy-MM-dd-HH-mm)");
				System.out.println("eg: 10 Jan,2005 16:31 -> 2005-01-10-16-31");
				restore_from_date = br.readLine();
				
			}else if("no".equals(answer1)){
				restore_from_date = "Current";
			}
			
			System.out.print("Do you want automatic overwrite files? Yes/No >> ");
			String answer2 = br.readLine().toLowerCase();
			if("yes".equals(answer2)){
				overwriteMode=2;
			}else if("no".equals(answer2)){
				overwriteMode=4;
			}
			
				System.out.print("Do you want to save setting as default? Yes/No >> ");
				String answer3 = br.readLine().toLowerCase();
			
			// The save writes five lines in order: set name, source, target, overwrite mode and
			// date, the same order the -default branch reads back.
			if("yes".equals(answer3)){
				FileOutputStream fs = new FileOutputStream("default.df");
				PrintStream ps = new PrintStream(fs);
				
				ps.println(bsetName);
				ps.println(from);
				ps.println(target);
				ps.println(overwriteMode);
				ps.println(restore_from_date);
				
				fs.close();
				System.out.println("Default file is created!");

			}else if("no".equals(answer3)){
					System.out.println("Default file is not created!");
			}
			
			}
		
		else if (argv.length == 1)
			{
			if(argv[0].startsWith("-help"))
				{
				System.out.println("       Usage:");
				
				System.out.println(" ");
				System.out.println("       restore              -Use Command Line interface to input and set default file");
				System.out.println(" ");
				System.out.println("       restore [-help]      -View parameters and description");
				System.out.println(" ");
				System.out.println("       restore [-default]   - Read default setting from default file");
				System.out.println(" ");
				System.out.println("       [-backupset=<backupset name>] [-from=<path restore file from>]");
				System.out.println("       [-to=<path restore file to>] [-date=<YYYYMMDDmmss>/Current]");
				System.out.println("       [-all/-none] <--by pass to restore all the same file");
				System.out.println("       [-setPermission] <--Restore File with setting File Permission");

				
				return;
			}
		
			// non-interactive mode
			if(argv[0].startsWith("-default")){
				 
				// Nine lines are read but only the first five are used; the fourth must be an
				// integer for parseInt.
				int LINE_COUNT = 9;
				String[] data = new String[LINE_COUNT];
			
			 	BufferedReader dfr = new BufferedReader(new FileReader("default.df"));
				
				for(int i=0;i<data.length;i++){
					data[i] = dfr.readLine();
				}
					dfr.close();
				
				bsetName = data[0];
				from = data[1];
				target = data[2];
				overwriteMode = Integer.parseInt(data[3]);
       			if(data[4].length() != 0){ 
					restore_from_date = data[4];
       				 }else{
                    	restore_from_date = "";
                }

				}	
			else{
				System.out.println(WRONG_PARAMETER);
			}
			
			}
		else if (argv.length >= 5)
			{
			// Flags are matched by prefix and take the trimmed text after the last "=", so
			// "-to=D:\out" sets the target to "D:\out"; a later flag of the same kind overrides an
			// earlier one.
			for(int i=0;i<argv.length;i++){
			
			if(argv[i].startsWith("-backupset")){
				bsetName = argv[i].substring(argv[i].lastIndexOf("=")+1).trim();
				}
			if(argv[i].startsWith("-from"))
				{
                String fromPath = argv[i].substring(argv[i].lastIndexOf("=")+1).trim();
                if(fromPath.length() == 0){
                    from = "";
                   }else{
                    from = fromPath;
                   }             			
				}
			if(argv[i].startsWith("-to"))
				{
                String toPath = argv[i].substring(argv[i].lastIndexOf("=")+1).trim();
                   if(toPath.length()==0){
                      target = "";
                   }else{
                      target = toPath;
                   }
				}
			
			
			
			if(argv[i].startsWith("-all"))
				{
  				overwriteMode = 2;
				}
			if(argv[i].startsWith("-none"))
				{
				overwriteMode = 0;
				}
			
			if(argv[i].startsWith("-date"))
				{
                restore_from_date = argv[i].substring(argv[i].lastIndexOf("=")+1).trim();
                    
                // A date of "current" in any letter case, or an empty date, becomes "Current".
                if(restore_from_date.toLowerCase().equals("Current".toLowerCase()) ||restore_from_date.length() == 0){
                    restore_from_date = "Current";
                    }
				}


			if(argv[i].startsWith("-setPermission"))
				{
				String theStr = argv[i].substring(argv[i].lastIndexOf("=")+1).trim();
				// Only N, NO or false, in any letter case, turn permissions off; any other value,
				// or the bare flag, leaves them on.
				if("N".equalsIgnoreCase(theStr) || "false".equalsIgnoreCase(theStr) || "NO".equalsIgnoreCase(theStr)){
					setPermission = false;
				};
                
				}
			
			
			
			}
			}
		else if (argv.length == 0 || argv.length == 1 || argv.length == 5){
			}
		else{
			System.out.println(WRONG_PARAMETER);
			return;
		}
		
		
		AppContext ax = new AppContext("..");
		ObmCallInterface.initialize(ax);
		ArrayList bsetList = ax.getUserProfile().getBackupSetList();
		BackupSet bset = null;
		BackupSetRef bsetRef = null;
		// The typed value may match either a set's name or its ID; the loop does not stop at a
		// match, so when several sets match, the last one is used.
		for (int i = 0; i < bsetList.size(); i++)
			{
			bset = (BackupSet) bsetList.get(i);
			Logger.log("[Checking]","sBackupSetID "+bsetName+" bset.getName() "+ bset.getName()+" bset.getID() "+ bset.getBackupSetId());
			if (bset.getName().equals(bsetName) || bset.getBackupSetId().equals(bsetName))
				{
				
				// The reference is built from the set's own name and ID with an empty second
				// field, whichever of the two the user typed.
				bsetRef = new BackupSetRef(bset.getName(), "", bset.getBackupSetId(), bset.getApplicationType());
				}
			}
		if (bsetRef == null)
			{
			System.out.println(BACKUPSET_NOT_FOUND);
			return;
			}
		// main restore process
		Restore restore = new Restore(ax, bsetRef, from, target, overwriteMode,restore_from_date,setPermission);
		try
			{
			restore.restore();
			}
		catch (Exception e)
			{
			System.err.print(e.getMessage());
			}
		
		}

	}
