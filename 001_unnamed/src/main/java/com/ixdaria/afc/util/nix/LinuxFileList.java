/*
 * Collects Linux file records as ScheduleEntry objects, which hold a description string on top of
 * the fields NixFileList stores. The shorter addFile takes the link flag from FileUtil.isSymlink
 * on the path, then delegates to the full form, which appends to the inherited Vector.
 */
package com.ixdaria.afc.util.nix;

import java.io.File;

import unnamed.FileUtil;
import unnamed.ScheduleEntry;

public class LinuxFileList extends NixFileList
{

    public LinuxFileList()
    {
    }

    public LinuxFileList(int initialCapacity)
    {
        // The same value sets both the starting capacity and the growth step, as in NixFileList.
        super(initialCapacity);
    }

    public final void addFile(String path, int uid, int gid, int mode, boolean isDir, long size, long modifiedTime, String description)
    {
        addFile(path, uid, gid, mode, isDir, FileUtil.isSymlink(new File(path)), size, modifiedTime, description);
    }

    public final void addFile(String path, int uid, int gid, int mode, boolean isDir, boolean isLink, long size, long modifiedTime, String description)
    {
        add(new ScheduleEntry(path, uid, gid, mode, isDir, isLink, size, modifiedTime, description));
    }
}
