/*
 * Runs a fixed debugging sequence from main. It prints every time zone, moves one file's
 * modification time an hour forward and another's an hour back, and prints a fixed instant through
 * DateUtil. It then prints a UNC path and a registry value through WindowsUtil and unzips an
 * archive. The first exception prints its stack trace and exits with status -1.
 */
package unnamed;


import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public class AfcDebug extends SerializableActionForm
 {
    private Vector items       = new Vector();
    private Collection names   = new ArrayList();
    private byte mode          = 2;
    private int counter        = 23425;
    private int[][] matrix     = {{1,2,3},{4,5,6},{7,8,9}};
    private float ratio        = 1.83242f;
    private boolean enabled    = true;
    private String label       = "0jhgjhgjhgkjhgkjhgkjhgkhgkjhgkgkhgkhgkhgkgkhgk";

    static File dbFile           = new File("SampleUser.dbx");
    public static File deltaFile = new File("SampleUser.dbx.delta");


    /**
     * Fills items with two AfcDebug$Two instances and names with the strings "1" through "7", in
     * that order.
     */
    public AfcDebug()
    {
       items.add(new AfcDebug$Two());
       items.add(new AfcDebug$Two());
      names.add("1");
      names.add("2");
      names.add("3");
      names.add("4");
      names.add("5");
      names.add("6");
      names.add("7");
    }

    /**
     * Prints the toString of a time zone for each ID the JVM reports, one per line.
     */
    private final static void listTimeZones()
    {
       String[] timezones = TimeZone.getAvailableIDs();
	   for (int i = 0 ; i < timezones.length; i++)
	   {
         System.out.println(TimeZone.getTimeZone(timezones[i]));

	   }
	}

    public final static void main(String[] args)
    {
       try
       {
          listTimeZones();

           String filename = "H:\\Test\\paygate_example_com.cer";
		   String zipfile  = "H:\\Test\\VMware-vpx-2.0.0-27704.zip";
           File f = new File(filename);
		   // 60 * 60 * 1000 is 3,600,000 milliseconds, one hour. It is added here and subtracted
		   // for the second file below.
		   f.setLastModified(f.lastModified() + 60 * 60 * 1000);
		   f = new File(zipfile);
		   f.setLastModified(f.lastModified() - 60 * 60 * 1000);
		   // Uses print, not println, so the UNC path printed next lands on the same line.
		   System.out.print(DateUtil.formatDate(new Date(1138048121000L), "yyyy-MM-dd HH:mm:ss"));

           printWindowsPaths();

		   ZipUtil.unzip(new FileInputStream("F:\\obm-good.zip"), new File("F:\\Temp\\Unzip"));

       }
       catch(Exception e)
       {
          e.printStackTrace();
          System.exit(-1);
       }
    }

    private final static void printWindowsPaths()
    {
       WindowsUtil w = new WindowsUtil();
       String name = "HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\Path";
       String temp = w.getUNC("H:\\");
       name        = w.getRegistryString(name);
       System.out.println(temp);
       System.out.println(name);
	}
 }
