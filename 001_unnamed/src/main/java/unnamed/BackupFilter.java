package unnamed;

import java.io.File;
import java.util.ArrayList;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * define a file filter for backup sets
 *
 */
public class BackupFilter{

  private String id;
  private String name;
  private String path;
  private String mode;
  private boolean isExclude;
  private boolean defaultMatch;
  private boolean matchParents;
  private boolean matchFiles;
  private ArrayList patterns;
  private static PatternCompiler compiler = new Perl5Compiler();
  private static PatternMatcher  matcher  = new Perl5Matcher();
  /**
   * Filled lazily on the first CUSTOM match and then reused; later changes to patterns are not
   * picked up.
   */
  private ArrayList compiledPatterns = new ArrayList( 5 );

  /**
   * template: new Filters
   */
  public BackupFilter() {
    this(
        "-1",
        "Filter",
        "C:\\",
        "START_WITH",
        false,
        false,
        false,
        false,
        new ArrayList()
    );
  }

  public  BackupFilter(  String name,
                         String path,
                         String mode,
                         boolean isExclude,
                         boolean isDefaultMatch,
                         boolean matchParents,
                         boolean matchFiles,
                         ArrayList patterns ){
    // The id is the current time in milliseconds, so two filters made in the same millisecond
    // share an id.
    this(
        Long.toString( System.currentTimeMillis() ),
        name,
        path,
        mode,
        isExclude,
        isDefaultMatch,
        matchParents,
        matchFiles,
        patterns
    );
  }

  public  BackupFilter(  String id,
                         String name,
                         String path,
                         String mode,
                         boolean isExclude,
                         boolean isDefaultMatch,
                         boolean matchParents,
                         boolean matchFiles,
                         ArrayList patterns ){

    this.id              = id;
    this.name            = name;
    this.path            = path;
    this.mode            = mode;
    this.isExclude       = isExclude;
    this.defaultMatch    = isDefaultMatch;
    this.matchParents    = matchParents;
    this.matchFiles      = matchFiles;
    this.patterns        = patterns;
  }

  public final String  getId(){  return id; }

  public final String  getName(){  return name; }

  public final String  getPath(){  return path; }

  public final String  getMode(){  return mode; }

  public final boolean isExclude(){  return isExclude; }

  public final boolean isDefaultMatch(){ return defaultMatch; }

  public final boolean isMatchParents(){  return matchParents; }

  public final boolean isMatchFiles(){ return matchFiles; }

  public final ArrayList   getPatterns(){ return patterns; }

  // avoid matching A: and B: in windows
  public final boolean isInScope( File file ){
    if( file.toString().equalsIgnoreCase("a:\\") ){
      return false;
    }

    if( file.toString().equalsIgnoreCase("b:\\") ){
      return false;
    }

    // The null check comes after toString is already called above, so a null file throws before
    // reaching it.
    if( file == null || !FileUtil.isAccessible( file ) ){
      return false;
    }

    // A filter that matches neither files nor parents is never in scope.
    if( matchFiles == false && matchParents == false ){
      return false;
    }

    // an empty filter path matches everything
    if( path.equals("") ){    
      return true;
    }

    String strFile = file.toString();
    String strPath = path;

    if( AppConfig.isWindows == true ){
      strFile = strFile.toLowerCase();
      strPath = path.toLowerCase();
    }

    // Windows compares case-insensitively. Both paths on the same drive root must also share a
    // server root.
    boolean result = strFile.startsWith( strPath ) && strPath.length() <= strFile.length()
        && ( strPath.length() == strFile.length() || strPath.endsWith( File.separator )
             || strFile.charAt( strPath.length() ) == File.separatorChar );
    if( result ){
      String driveRoot1 = FileUtil.getDriveRoot( strPath );
      String driveRoot2 = FileUtil.getDriveRoot( strFile );
      // On the same drive root, the server roots must match as well
      if( driveRoot1 != null && driveRoot1.equals( driveRoot2 ) ){
        String serverRoot1 = FileUtil.getServerRoot( strPath );
        String serverRoot2 = FileUtil.getServerRoot( strFile );
        return serverRoot1 != null && serverRoot1.equals( serverRoot2 );
      }
      return true;
    }
    return false;
  }

  // returns -1 if the filter does not decide on the file,
  // 0 (taken in, as BackupSet.isSelectedPath and PathSet.isIncluded read it) if a filter with
  // isExclude true matches, or nothing matches one with it false and default match,
  // 1 (left out) if a filter with isExclude false matches, or nothing matches one with it true and
  // default match: the flag's name is the wrong way round (isRelevantTo too has it take in)
  public final int getMatchResult( File file ){
    if( file  == null )
      return -1;

    if( isInScope( file ) == false )
      return -1;

    boolean isFile      = file.isFile();
    boolean isDir       = file.isDirectory();
    String  fullPath    = file.getAbsolutePath();
    String  filename    = file.getName();

    // CUSTOM patterns are Perl5 regexes; malformed ones are skipped without notice.
    if( mode.equals( "CUSTOM") ){
      if(  compiledPatterns.size() == 0 ){
        for( int i = 0; i < patterns.size(); i++ ){
          String strPattern = (String)patterns.get( i );
          try{
            Pattern p1 = compiler.compile( strPattern );
            compiledPatterns.add( p1 );
          } catch( MalformedPatternException ex ){ }
        }
      }

      for( int i = 0; i < compiledPatterns.size(); i++ ){
        Pattern patt1 = ( Pattern )compiledPatterns.get( i );

        if( matchFiles && isFile ){
          if( matcher.matches( filename, patt1 ) ){
            return isExclude ? 0 : 1;
          }
        }
        if( matchParents ){
          File fileScope = new File( path );
          File scopedFilePointer = file;
          // Walks up from the file and checks each folder name until the filter path itself; the
          // filter folder is not tested.
          while( scopedFilePointer != null ){
            if( !scopedFilePointer.isFile() ){
              if(scopedFilePointer.equals(  fileScope ) ){
               break;
              }
              String dirName = scopedFilePointer.getName();
              if( dirName != null ){
                if( matcher.matches( dirName, patt1 )  ){
                  return isExclude ? 0 : 1;
                }
              }
            }
            scopedFilePointer = scopedFilePointer.getParentFile();
          }
        }
      }
      // When nothing matches, default match gives the opposite of the filter's kind: isExclude
      // true gives 1, false gives 0.
      return defaultMatch ? (isExclude ?  1 : 0) : -1;
    }else{
      for( int i = 0; i < patterns.size(); i++ ){
        String patternStr = ( String )patterns.get( i );     
        if( matchFiles && isFile ){
          if( matchesPattern( filename,patternStr ) ){
                return isExclude ? 0 : 1;
          }
        }

        if( matchParents ){
          File fileScope = new File( path );
          File scopedFilePointer = file;
          // walk up the parent folders until the filter path is reached
          while( scopedFilePointer != null ){
            if( !scopedFilePointer.isFile() ){
              if(scopedFilePointer.equals(  fileScope ) ){
               break;
              }
              String dirName = scopedFilePointer.getName();
              if( dirName != null && matchesPattern( dirName, patternStr ) ){
                  return isExclude ? 0 : 1;
              }
            }
            scopedFilePointer = scopedFilePointer.getParentFile();
          }

        }
      }
    }
    return defaultMatch ? (isExclude ?  1 : 0) : -1;

  }

  private final boolean matchesPattern( String fileName,String pattern ){

    if ( AppContext.ignoreCase ){
        pattern = pattern.toLowerCase();
        fileName = fileName.toLowerCase();
    }

    // Patterns for these modes trim a leading or trailing '*', for example "log*" with START_WITH
    // matches "logfile". An unknown mode never matches.
    if( mode.equals( "START_WITH" ) )
      return fileName.startsWith( StringUtil.trimSuffix( pattern, "*" ) );
    if( mode.equals( "END_WITH" ) )
       return fileName.endsWith( StringUtil.trimPrefix( pattern, "*" ) );
    if( mode.equals( "CONTAIN" ) ){
      String midName = StringUtil.trimPrefix( StringUtil.trimSuffix ( pattern, "*" ), "*" );
      return fileName.indexOf( midName )!=-1  ;
    }
    return false;
  }

  /**
   * Among deciding filters, the one with the longest path wins; on equal length the earlier one is
   * kept. Returns -1 when none decides.
   */
  public static final int resolveFilter ( ArrayList list, File file ){
    int result = -1;
    // below any path's length, so that a filter with an empty path (all files) can decide too
    int resultLength = -1;
    for( int i = 0; i < list.size(); i++ ){
      BackupFilter filter = ( BackupFilter ) list.get( i );
      int matchResult = filter.getMatchResult( file );
      int explicitnessLength = filter.getPath().length();
      if( matchResult == -1 )
        continue;
      /* check explicitness */
      if( matchResult == 0 && resultLength < explicitnessLength ){
        resultLength = explicitnessLength;
        result = 0;
      }else if( matchResult == 1 && resultLength < explicitnessLength ){
        resultLength = explicitnessLength;
        result = 1;
      }
    }
    return result;
  }

  public static final boolean matchesAnyPath( ArrayList list, String path ) {
    File file = new File( path );
    return matchesAnyFile( list, file );
  }

	public static final boolean matchesAnyFile( ArrayList list, File file ) {
    for( int i = 0; i < list.size(); i++ ) {
      BackupFilter filter = ( BackupFilter ) list.get( i );
      if( filter.isRelevantTo( file ) ) {
    	  return true;
      }
    }
    return false;
  }

  /**
   * A folder is relevant when it and the filter path are one inside the other, but only for
   * filters that take in (isExclude true) or have default match. Files are never relevant.
   */
  public final boolean isRelevantTo( File file ) {
    String absPath = file.getAbsolutePath();
    if( AppConfig.isWindows && absPath.length() == 3 ) {
      char[] drive = absPath.toCharArray();
      if( drive[1] == ':' && drive[2] == '\\' &&
          (drive[0] == 'a' || drive[0] == 'A' || drive[0] == 'b' || drive[0] == 'B') ) {
        // skip the A: and B: drives
        return false;
      }
    }
    if( file.isFile() ) {
      // relevancy test is not supposed to be done against files ...
      return false;
    }
    String filterPath = path;
    if( AppContext.ignoreCase ) {
      absPath = absPath.toLowerCase();
      filterPath = path.toLowerCase();
    }
    return (isUnder( absPath, filterPath ) || isUnder( filterPath, absPath ))
            && (isExclude || defaultMatch);
  }

  // path is base itself or lies below it, not in a sibling whose name starts with the same text
  private static boolean isUnder( String path, String base ){
    return path.startsWith( base ) && ( path.length() == base.length() || base.length() == 0
        || base.endsWith( File.separator ) || path.charAt( base.length() ) == File.separatorChar );
  }

  /**
   * Filters are equal by name only; hashCode is not overridden to match.
   */
  public final boolean equals ( Object o ){
    if( o != null && ( o instanceof BackupFilter ) ){
      BackupFilter f = ( BackupFilter ) o ;
      return name.equals( f.name );
    }
    return false;
  }

  public final  String toString(){  return name;  }
}
