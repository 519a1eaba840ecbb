/*
 * Each test builds a set's local copy with backUp or a saved index, then checks what comes back
 * out. setUp points user.home at the temporary folder and tearDown restores it, so each test runs
 * against its own home. backUp encrypts source files into copy with BackupSetFileSystem. decrypt
 * runs the command line and returns what it printed. restored maps a source file to where decrypt
 * writes it under out. The tests cover byte-for-byte output, refusal of a wrong key, the overwrite
 * switches, point-in-time choice, folder selection, the overwrite dialog's answer codes and the
 * index format.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A backup set's local copy, written as the backup side writes it (chunk files of encrypted data
 * after their header, and an index.dat for each folder), decrypted without the server.
 */
class DecryptTest
{
	/**
	 * The set id is shared by backUp and the index test, and KEY both encrypts in backUp and is
	 * passed to decrypt.
	 */
	private static final String SET = "1001";
	private static final String KEY = "secret key";
	/**
	 * JOB2 is the later job, and the -date point-in-time test picks a moment between the two.
	 */
	private static final String JOB1 = "2024-01-10-10-00-00";
	private static final String JOB2 = "2024-02-10-10-00-00";

	@TempDir
	File dir;

	/**
	 * Kept so tearDown can put user.home back for later tests in the same JVM.
	 */
	private String userHome;
	private File src;
	private File sub;
	private File copy;
	private File out;

	@BeforeEach
	void setUp() throws Exception
	{
		userHome = System.getProperty("user.home");
		// Anything resolved from user.home now lands inside the temporary folder.
		System.setProperty("user.home", dir.getPath());
		src = new File(dir, "src");
		sub = new File(src, "sub");
		// mkdirs creates src along with sub.
		sub.mkdirs();
		// Neither folder is created here: copy is filled by backUp, and out is the decrypt target.
		copy = new File(dir, "copy");
		out = new File(dir, "out");
	}

	@AfterEach
	void tearDown()
	{
		System.setProperty("user.home", userHome);
	}

	@Test
	void aLocalCopyDecryptsIntoANewFolderByteForByte() throws Exception
	{
		byte[] data = new byte[70000];
		// A fixed seed gives the same bytes on every run.
		new Random(1).nextBytes(data);
		File a = write(new File(src, "a.txt"), "alpha".getBytes());
		File b = write(new File(sub, "b.bin"), data);
		backUp(JOB1, a, b);

		// Current takes the newest backed-up versions, and -none keeps any file already at the
		// target.
		decrypt("-SourceFromDir=" + copy, "-to=" + out, "-key=" + KEY, "-home=" + dir, "-date=Current", "-none");

		assertArrayEquals("alpha".getBytes(), Files.readAllBytes(restored(a).toPath()));
		assertArrayEquals(data, Files.readAllBytes(restored(b).toPath()));
		// The restored file takes the source's modification time, not the time it was written.
		assertEquals(a.lastModified(), restored(a).lastModified());
	}

	@Test
	void aWrongKeyIsRefused() throws Exception
	{
		File a = write(new File(src, "a.txt"), "alpha".getBytes());
		backUp(JOB1, a);

		// The refusal is read from the captured standard output.
		String log = decrypt("-SourceFromDir=" + copy, "-to=" + out, "-key=not the key", "-home=" + dir, "-date=Current", "-none");

		assertTrue(log.contains("Incorrect decrypting key"), log);
		assertFalse(restored(a).exists());
	}

	@Test
	void aFileAlreadyThereIsKeptWithNoneAndOverwrittenWithAll() throws Exception
	{
		File a = write(new File(src, "a.txt"), "alpha".getBytes());
		backUp(JOB1, a);
		restored(a).getParentFile().mkdirs();
		// The existing file is made a minute older than the backed-up one, so keeping it under
		// -none cannot come from it being newer.
		write(restored(a), "mine".getBytes()).setLastModified(a.lastModified() - 60000);

		decrypt("-SourceFromDir=" + copy, "-to=" + out, "-key=" + KEY, "-home=" + dir, "-date=Current", "-none");
		assertArrayEquals("mine".getBytes(), Files.readAllBytes(restored(a).toPath()));

		// With -all, the same run replaces the existing file with the backed-up content.
		decrypt("-SourceFromDir=" + copy, "-to=" + out, "-key=" + KEY, "-home=" + dir, "-date=Current", "-all");
		assertArrayEquals("alpha".getBytes(), Files.readAllBytes(restored(a).toPath()));
	}

	@Test
	void aPointInTimeTakesTheVersionsBackedUpByThen() throws Exception
	{
		File a = write(new File(src, "a.txt"), "alpha".getBytes());
		File b = write(new File(sub, "b.txt"), "beta".getBytes());
		backUp(JOB1, a, b);
		// b changes after the first job, and the second job backs up only b and c.
		write(b, "beta 2".getBytes());
		File c = write(new File(src, "c.txt"), "gamma".getBytes());
		backUp(JOB2, b, c);

		// a, from the first job, is restored; c exists only from the second job, so it is not.
		decrypt("-SourceFromDir=" + copy, "-to=" + out, "-key=" + KEY, "-home=" + dir, "-date=2024-01-20-12-00", "-none");
		assertTrue(restored(a).exists());
		// the copy keeps the newest version of b only, backed up after that time
		assertFalse(restored(b).exists());
		assertFalse(restored(c).exists());

		// Current then gives b's second content and c.
		decrypt("-SourceFromDir=" + copy, "-to=" + out, "-key=" + KEY, "-home=" + dir, "-date=Current", "-none");
		assertArrayEquals("beta 2".getBytes(), Files.readAllBytes(restored(b).toPath()));
		assertTrue(restored(c).exists());
	}

	@Test
	void onlyTheSelectedFoldersAreDecrypted() throws Exception
	{
		File a = write(new File(src, "a.txt"), "alpha".getBytes());
		File b = write(new File(sub, "b.txt"), "beta".getBytes());
		backUp(JOB1, a, b);
		AppContext context = new AppContext(dir.getPath());
		RestoreJob job = new RestoreJob(context, new BackupSetRef("Docs", new File(copy, "files").getPath(), SET, "FILE"));
		job.setBasePath("Current");
		// Selection names join a folder path, JOB1 and "CurrentT"; src is taken in and its
		// subfolder sub left out.
		job.getIncludedNames().add(src.getPath() + JOB1 + "CurrentT");
		job.getExcludedNames().add(sub.getPath() + JOB1 + "CurrentT");

		new RestoreDecryptTask(context, job, KEY, out.getPath(), new RestoreOptions(), null).execute();

		// the one folder selected is decrypted into the target itself
		assertArrayEquals("alpha".getBytes(), Files.readAllBytes(new File(out, "a.txt").toPath()));
		assertFalse(new File(out, "sub/b.txt").exists());

		// the whole tree selected, a folder in it left out
		job.getIncludedNames().clear();
		// An empty path before the job selects the root, so the whole tree is decrypted.
		job.getIncludedNames().add("" + JOB1 + "CurrentT");
		File all = new File(dir, "all");
		new RestoreDecryptTask(context, job, KEY, all.getPath(), new RestoreOptions(), null).execute();
		// With the whole tree chosen, files keep their full source path under the target, unlike
		// the single-folder case above.
		assertTrue(new File(all, a.getPath()).exists());
		assertFalse(new File(all, b.getPath()).exists());
	}

	@Test
	void eachButtonOfTheOverwriteQuestionGivesItsOwnAnswer()
	{
		// The test is skipped when no display is available.
		assumeTrue(!GraphicsEnvironment.isHeadless(), "needs a display");
		OverwriteConfirmDialog dialog = new OverwriteConfirmDialog((Dialog) null, "/data/a.txt");
		// Yes 0, Yes to All 1, No 2, No to All 4, as LocalDecryptCommand reads them
		Button[] buttons = { dialog.yesButton, dialog.yesToAllButton, dialog.noButton, dialog.noToAllButton };
		// Answers line up with the buttons by index, and no button gives 3.
		int[] answers = { 0, 1, 2, 4 };
		for (int i = 0; i < buttons.length; i++)
		{
			// dispatchEvent delivers the action on this thread, so getResult can be read right
			// after.
			buttons[i].dispatchEvent(new ActionEvent(buttons[i], ActionEvent.ACTION_PERFORMED, buttons[i].getLabel()));
			assertEquals(answers[i], dialog.getResult(), buttons[i].getLabel());
		}
		dialog.dispose();
	}

	@Test
	void theIndexTheBackupWritesIsReadByDecrypt() throws Exception
	{
		File folder = new File(copy, "Current/root");
		// The index is written as index.dat in copy/Current/root, the folder the listing below
		// reads.
		BackupFileIndex2 index = new BackupFileIndex2(null, "key", new File(folder, "index.dat"), SET, null);
		BackupFile file = new BackupFile("F", JOB1, "/data/a.txt", "1700000000000", 7L, "8193", true, "400", 1600L,
			64L, "", -1, -1, "-1", "id1", "from", "to", "subject", "r", "s", "OS=LIN;GID=1;UID=2;SD=420", "IPF.Note",
			"64", "");
		file.setFile(new File(folder, "123"));
		index.addEntry(file);
		// A C row for the same path adds no listed entry of its own: three rows give two entries.
		index.addEntry(new BackupFile("C", JOB1, "/data/a.txt", "1", 0L, "8193", true, "400", 20L, 20L, "", "", "20"));
		// The T row with version Current becomes the folder entry for /data, listed first.
		index.addEntry(new BackupFile("T", "Current", "/data", "", 0L, "", true, "", 0L, 0L, "", "", ""));
		// Nothing reaches disk until saveIfDirty.
		index.saveIfDirty();

		List entries = new BackupFileIndex(copy).listEntries("Current", "");

		assertEquals(2, entries.size());
		ChunkInfo folderEntry = (ChunkInfo) entries.get(0);
		ChunkInfo entry = (ChunkInfo) entries.get(1);
		assertTrue(folderEntry.isFolder());
		assertEquals("/data", folderEntry.getPath());
		assertEquals("", folderEntry.getTimestamp());
		assertEquals("/data/a.txt", entry.getPath());
		assertEquals("a.txt", entry.getFileName());
		assertEquals(JOB1, entry.getTimestamp());
		// The version comes from the listing (Current), while the timestamp keeps the F row's
		// JOB1.
		assertEquals("Current", entry.getVersion());
		assertEquals("1700000000000", entry.getSequence());
		assertEquals(1600L, entry.getLength());
		assertEquals("64", entry.getFileSize());
		assertEquals("OS=LIN;GID=1;UID=2;SD=420", entry.getPermissions());
		assertEquals("IPF.Note", entry.getStatus());
		assertEquals("subject", entry.getMailSubject());
		// getFile returns the chunk file set on the F row.
		assertEquals(new File(folder, "123"), entry.getFile());
	}

	/**
	 * Backs the files up into the set's local copy as the backup side writes it: each in a chunk
	 * file named and placed as the file system names it, encrypted with the set's key.
	 */
	private void backUp(String job, File... files) throws Exception
	{
		BackupSetFileSystem fs = new BackupSetFileSystem(copy.getPath(), SET);
		try
		{
			for (int i = 0; i < files.length; i++)
			{
				String path = files[i].getPath();
				// A new set info is built for each file, and its id is stored in the entry.
				BackupSetInfo set = new BackupSetInfo(KEY, "AES", "CBC", "PKCS7Padding");
				CipheredChecksumInputStream in = new CipheredChecksumInputStream(path, set.getCipher(), files[i].length(), "");
				BackupFile entry = new BackupFile("F", job, path, Long.toString(files[i].lastModified()), 0L, set.getId(),
					false, "400", 0L, files[i].length(), "", "", "");
				// The chunk folder is the set's file-system folder, then Current, then the hex
				// form of the file's parent path.
				File folder = new File(BackupSetFileSystem.getFileSystemDir(copy.getPath(), SET),
					"Current" + File.separator + BackupSetFileSystem.hexPathOf(fs, files[i].getParent()));
				entry.setFile(new File(folder, BackupSetFileSystem.storeNameOf(fs, path, "F", job)));
				fs.writeFile("Current", path, entry, in, new BackupSetEvent(), AppContext.getResources());
				// Each input stream is closed before the next file; fs.stop runs even if a write
				// fails.
				in.closeStream();
			}
		}
		finally
		{
			fs.stop();
		}
	}

	private File restored(File file)
	{
		// Joining out with the absolute source path gives the full-path layout decrypt writes,
		// e.g. out/…/src/a.txt.
		return new File(out, file.getPath());
	}

	private static File write(File file, byte[] data) throws Exception
	{
		Files.write(file.toPath(), data);
		return file;
	}

	private static String decrypt(String... args) throws Exception
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Standard output is swapped only for the call and restored in finally, even if main
		// throws.
		System.setOut(new PrintStream(bytes, true));
		try
		{
			Decrypt.main(args);
		}
		finally
		{
			System.setOut(stdout);
		}
		return bytes.toString();
	}
}
