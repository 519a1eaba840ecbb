/*
 * Declares, with no implementation, every property a file table entry exposes: name, path, key and
 * parent, size and times, state flags, owner, group and permission text, descriptive strings, and
 * mail fields. Subclasses supply each accessor. The only setters declared cover label, title,
 * timestamp, flags, index, comment, type and count, so all other properties are read-only through
 * this type.
 */
package unnamed;

import java.io.File;

/**
 * Abstract set of properties that describe a file entry.
 */
public abstract class BackupFileInfo extends FileTableEntry {
	public abstract File getFile();
	
	public abstract boolean isSelected();
	
	public abstract boolean isValid();
	
	public abstract String getName();
	
	public abstract String getPath();
	
	public abstract String getKey();
	
	public abstract String getType();
	
	public abstract long getSize();
	
	public abstract long getLastModified();
	
	public abstract long getLabel();
	
	public abstract void setLabel(long label);
	
	public abstract String getTitle();
	
	public abstract void setTitle(String title);
	
	public abstract boolean isModified();
	
	public abstract long getTimestamp();
	
	public abstract void setTimestamp(long timestamp);
	
	public abstract int getFlags();
	
	public abstract void setFlags(int flags);
	
	public abstract int getIndex();
	
	public abstract void setIndex(int index);
	
	/**
	 * Returns an entry of this same abstract type, so entries can be linked to their parents
	 * through this contract alone.
	 */
	public abstract BackupFileInfo getParent();
	
	public abstract String getDisplayName();
	
	public abstract String getOwner();
	
	public abstract String getGroup();
	
	public abstract String getPermission();
	
	public abstract String getDescription();
	
	public abstract String getVersion();
	
	public abstract String getComment();
	
	public abstract void setComment(String comment);
	
	public abstract String getExtension();
	
	public abstract long getLength();
	
	public abstract String getId();
	
	public abstract boolean isActive();
	
	public abstract boolean isDirectory();
	
	public abstract boolean isHidden();
	
	public abstract String getName3();
	
	public abstract void setType(String type);
	
	public abstract String getStatus();
	
	public abstract String getCode();
	
	public abstract long getDuration();
	
	public abstract int getCount();
	
	public abstract void setCount(int count);
	
	/**
	 * The mail fields of a mail entry, empty for a file.
	 */
	public abstract String getUrl();
	
	public abstract String getUser();
	
	public abstract String getPassword();
	
	public abstract String getMailSubject();
	
	public abstract String getHost();
	
	public abstract String getPort();
	
}
