/*
 * Holds the settings of one named file filter: id, root path, matching mode, case, subdirectory
 * and negation flags, enabled state and a list of entries. Two filters are equal when their names
 * match, whatever their other settings.
 */
package unnamed;

import java.util.ArrayList;

import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class FileFilter 
{
	public FileFilter()
	{
		// Defaults are id "-1", name "Filter", root "C:\\" and mode "START_WITH", with every flag
		// false and an empty entry list.
		this("-1", "Filter", "C:\\", "START_WITH", false, false, false, false, new ArrayList());
	}
	
	/**
	 * The entries list is kept as passed, so the caller and this filter share it afterwards.
	 */
	public FileFilter(String id, String name, String root, String mode, boolean ignoreCase, boolean includeSubdirs, boolean negated, boolean enabled, ArrayList entries)
	{
		this.id = id;
		this.name = name;
		this.root = root;
		this.mode = mode;
		this.ignoreCase = ignoreCase;
		this.includeSubdirs = includeSubdirs;
		this.negated = negated;
		this.enabled = enabled;
		this.entries = entries;
	}
	
	public final String getId()
	{
		return id;
	}
	
	public final String getName()
	{
		return this.name;
	}
	
	public final String getRoot()
	{
		return this.root;
	}
	
	public final String getMode()
	{
		return this.mode;
	}
	
	public final boolean isIgnoreCase()
	{
		return this.ignoreCase;
	}
	
	public final boolean isIncludeSubdirs()
	{
		return this.includeSubdirs;
	}
	
	public final boolean isNegated()
	{
		return this.negated;
	}
	
	public final boolean isEnabled()
	{
		return this.enabled;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through it changes
	 * this filter.
	 */
	public final ArrayList getEntries()
	{
		return this.entries;
	}

	/**
	 * Only the name is compared; id, root, mode, flags and entries are ignored, so two filters
	 * named "Filter" are equal even with different roots.
	 */
	public final boolean equals(Object o)
	{
		if (o == null || ! (o instanceof FileFilter))
			return false;
		
		FileFilter s = (FileFilter) o;
		
		return this.name.equals(s.name);
	}	

	public final String toString()
	{
		return this.name;
	}	

	private String id;
	private String name;
	private String root;
	private String mode;
	private boolean ignoreCase;
	private boolean includeSubdirs;
	private boolean negated;
	private boolean enabled;
	private ArrayList entries;	

	private static PatternCompiler compiler = new Perl5Compiler();
	private static PatternMatcher matcher = new Perl5Matcher();
	private ArrayList buffer = new ArrayList(5);
}
