/*
 * Holds file metadata records in a Vector that grows in fixed steps instead of doubling. Each
 * addFile builds a dvd from path, owner, group, mode, directory flag, link flag, size and modified
 * time; the shorter form takes the link flag from FileUtil.isSymlink on the path.
 */
package com.ixdaria.afc.util.nix;

import java.io.File;
import java.util.Vector;

import unnamed.FileUtil;
import unnamed.dvd;

public class NixFileList extends Vector
{

    public static final String DEFAULT_SECURITY_CONTEXT = "";
    protected static final int INIT_SIZE = 64;

    public NixFileList()
    {
        super(64, 64);
    }

    public NixFileList(int initialCapacity)
    {
        // The value is also the growth step, so new NixFileList(10) grows 10, 20, 30; with 0,
        // Vector doubles instead.
        super(initialCapacity, initialCapacity);
    }

    public NixFileList(int initialCapacity, int capacityIncrement)
    {
        super(initialCapacity, capacityIncrement);
    }

    public final void addFile(String path, int uid, int gid, int mode, boolean isDir, long size, long modifiedTime)
    {
        addFile(path, uid, gid, mode, isDir, FileUtil.isSymlink(new File(path)), size, modifiedTime);
    }

    public final void addFile(String path, int uid, int gid, int mode, boolean isDir, boolean isLink, long size, long modifiedTime)
    {
        add(new dvd(path, uid, gid, mode, isDir, isLink, size, modifiedTime));
    }
}
