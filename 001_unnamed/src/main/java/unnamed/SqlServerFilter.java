package unnamed;

import com.ixdaria.afc.microsoft.SQLServerExpt$SQLServerNotInstalled;
import com.ixdaria.afc.microsoft.SQLServerExpt$UnableToLoadLibrary;
import com.ixdaria.afc.microsoft.SQLServerMgr$SQLDataBase;
import com.ixdaria.afc.microsoft.SQLServerMgr$SQLInstance;
import com.ixdaria.obc.core.bset.event.BackupSetEvent;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Checks backup files against the SQL Server instances and databases of the backup set.
 */
public class SqlServerFilter
    extends ChangeFileGenerator {

  private String mode;
  private SqlServerBackupManager sqlManager;

  public SqlServerFilter ( BackupSet sets, BackupSetEvent e, String mode ) throws SQLServerExpt$SQLServerNotInstalled, SQLServerExpt$UnableToLoadLibrary, BackupException3 {
    super( sets, e );
    this.mode = mode;
    this.sqlManager = new SqlServerBackupManager( e );

  }

  /**
   * Deletions are tracked only in DATABASE mode.
   */
  protected final boolean isDeleteTracked() {
    return "DATABASE".equals( mode );
  }

  // parent path of the given path
  protected final String getParentPath( String path ) {
    return new File( path ).getParent();
  }

  /*
   * A file counts as missing when its folder is included in the backup set,
   * no updated file lies in the same folder, and the folder is a SQL Server
   * instance or database path.
   */
  protected final boolean isBackupFileMissing( BackupFileInfo info ) {
    String currentFilePath = info.getOwner();

    // A valid entry uses its own path; otherwise its parent folder is checked.
    String parentPath = 
    		info.isValid() ? currentFilePath : getParentPath( currentFilePath );

    if( !source.isIncluded( parentPath ) )
    	{
    		return false;
    	}
    // Test to see if any captured file resides in path
    Iterator files = getUpdatedFiles();
    // With no updated files at all, an included path is always reported missing.
    if( !files.hasNext() ) {
      return true;
    }

    while( files.hasNext() ) {
      BackupFileInfo usage = ( BackupFileInfo ) files.next();
      // Test any exact file within the same folder

      String name = usage.getComment();
      File cf = new File(currentFilePath);
      // Any updated file in the same folder as the current file means it is not missing.
      if( new File( name ).getParent().equals( cf.getParent() ) )
      	{
      		return false;
      	}

    }
    // Test parent folder matches sql instance or database
    if( isSqlServerPath( parentPath ) ) {
      return true;
    }
    else{
      return false;
    }
  }

  /**
   * True when the path is exactly an instance folder under the SQL Server directory, or a database
   * folder inside one. Only the first instance whose prefix matches the path is checked.
   */
  private final boolean isSqlServerPath( String path ) {
    try {
    		
      Collection instances = sqlManager.listInstances(
          source.getHost(), source.getPassword() );
      Iterator iter = addDefaultInstance( instances ).iterator();
      final String dir = "Microsoft SQL Server";
      while( iter.hasNext() ) {
        SQLServerMgr$SQLInstance instance = ( SQLServerMgr$SQLInstance ) iter.next();
        String name = instance.getInstanceName();
        String prefix = dir + File.separator + name;
        if( path.equals( prefix ) ) {
          return true;
        }

        if( path.startsWith( prefix ) ) {
          ArrayList databases = listDatabasePaths( name );
          return databases.contains( path );
        }
      }
      return false;
    }
    catch( Exception ignore ) {
      // the path is treated as a SQL Server path when the lookup fails
      return true;
    }
  }

  /**
   * Builds paths like SQL Server dir/instance/database. Stops early when cancelled, so the list
   * may be partial.
   */
  private final ArrayList listDatabasePaths ( String sqlInstanceName ){
    ArrayList result = new ArrayList();
    Collection children = sqlManager.listDatabases (
        source.getUserName(), source.getPassword(), sqlInstanceName );
    final String dir = "Microsoft SQL Server";
    Iterator iter = children.iterator();
    while ( iter.hasNext() ){
      if( cancelled )
        break;
      Object node = iter.next();
      if( !( node instanceof SQLServerMgr$SQLDataBase ) )
        continue;
      SQLServerMgr$SQLDataBase database = ( SQLServerMgr$SQLDataBase ) node;
      String dbName = database.getDataBaseName();
      String dbPath = dir + File.separator + sqlInstanceName
                    + File.separator + dbName;
      result.add( dbPath );
    }
    return result;
  }

  /**
   * Changes the given collection in place by adding a default instance named after the host
   * address when no instance name contains it.
   */
  public final Collection addDefaultInstance( Collection collection){
    String hostAddress = source.getHostAddress();
    Iterator list = collection.iterator();
    while( list.hasNext() ) {
      SQLServerMgr$SQLInstance inst = ( SQLServerMgr$SQLInstance ) list.next();
      if( inst.getInstanceName().indexOf( hostAddress ) != -1 ) {
        return collection;
      }
    }
    // no instance matches the host, so add a default one named after it
    collection.add( new SQLServerMgr$SQLInstance( hostAddress, true ) );
    return collection;
  }

  // The names the SQL Server upload (MssqlBackupTask) gives the change lists' steps.

  public final void begin() throws EOFException {
    openLists();
  }

  public final void processTrees( FileEntry remoteRoot, FileEntry localRoot ) throws IOException {
    generateChangeFile( remoteRoot, localRoot );
  }

  public final void end() {
    closeLists();
  }
}
