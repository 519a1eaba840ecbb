/*
 * Gives Linux files their SELinux security context by running the stat and chcon commands, and
 * falls back to the inherited DefaultNixUtil behaviour when SELinux is off. listFiles reuses the
 * inherited listing and adds each entry's context.
 */
package com.ixdaria.afc.util.nix;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import unnamed.DefaultNixUtil;

/**
 * NixUtil on Linux, in Java (DefaultNixUtil), with the SELinux security context of a file where
 * SELinux is on (read with stat, set with chcon).
 */
public class LinuxUtil extends DefaultNixUtil
{
	public boolean isSELinuxEnabled()
	{
		// SELinux counts as on when either the newer or the older location of the enforce file
		// exists.
		return new File("/sys/fs/selinux/enforce").exists() || new File("/selinux/enforce").exists();
	}

	public String getSecurityContext(String path)
	{
		if (!isSELinuxEnabled())
			return super.getSecurityContext(path);
		try
		{
			Process process = new ProcessBuilder(new String[] { "stat", "-c", "%C", path }).redirectErrorStream(true).start();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String context = reader.readLine();
			reader.close();
			// Errors are merged into the output, so when stat fails its message is discarded by
			// the exit-code test and "" is returned.
			return process.waitFor() == 0 && context != null ? context.trim() : "";
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public boolean setSecurityContext(String path, String context)
	{
		if (!isSELinuxEnabled() || context == null || "".equals(context))
			return super.setSecurityContext(path, context);
		try
		{
			Process process = new ProcessBuilder(new String[] { "chcon", context, path }).redirectErrorStream(true).start();
			// The output is not needed; the result comes only from chcon's exit code.
			process.getInputStream().close();
			return process.waitFor() == 0;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * As listFiles(NixFileList, String), each entry with its security context.
	 */
	public void listFiles(LinuxFileList list, String dir)
	{
		NixFileList entries = new NixFileList();
		listFiles(entries, dir);
		for (int i = 0; i < entries.size(); i++)
		{
			unnamed.dvd f = (unnamed.dvd) entries.get(i);
			// Each entry is cast to dvd and starts one stat process for its context.
			list.addFile(f.getPath(), f.getUid(), f.getGid(), f.getMode(), f.isDir(), f.isLink(), f.length(), f.getLastModified(), getSecurityContext(f.getPath()));
		}
	}
}
