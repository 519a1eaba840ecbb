package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Helper class to run system commands in a Runtime shell
 */
public class ProcessRunner {

	private static final String OS_NAME = System.getProperty( "os.name" );

	public static final int runCommand( String cmd, String[] args, File dir, EventBroadcaster eventSink ) throws IOException, InterruptedException {
		return runCommandWithWait( cmd, args, dir, eventSink, true );
	}

	/**
   * Loads and runs an external command with the specified arguments, using the original tokenized command string
   */
  public static final int runCommandWithWait( String cmd, String[] args, File dir, EventBroadcaster eventSink,
                                              boolean forceWait )
  throws IOException, InterruptedException {

  	// Quoted parts of the command are kept as single tokens.
  	String[] cmdArr = splitCommandLine( cmd );
    return runProcess( cmdArr, args, dir, eventSink, forceWait );
  }

  /**
   * Passing in the tokenized string version of the command line
   */
  public static final int runProcess( String[] cmd, String[] args, File dir, EventBroadcaster eventSink, boolean forceWait )
  throws IOException, InterruptedException {

    // An empty command returns -1 without starting anything.
    if( cmd == null || cmd.length == 0 ) {
      return -1;
    }
    Process process = startProcess( cmd, args, dir );
    // short delay to let the process start
    PausableTimer timer = new PausableTimer();
    timer.sleep( 125 );

    // process the out and err streams in separate threads
    Runnable err = new ProcessErrorReader2( process, eventSink );
    Runnable out = new ProcessOutputReader( process, eventSink, forceWait );

    Thread errThread = new Thread( err );
    errThread.start();
    Thread outThread = new Thread( out );
    outThread.start();

    // short delay to let the stream reader threads start reading
    timer.sleep( 125 );

	// Without forceWait it returns 0 right after starting the readers, so the exit code is lost.
	if( forceWait == false ) {
		return 0;
	}

    int result = process.waitFor();

    int ii = 0;
    int loopCount = 30; 

    // Waits for the reader threads to drain the streams; on legacy Windows it gives up after about
    // 31 half-second waits, about 15.5 seconds.
    while(  errThread.isAlive() || outThread.isAlive() ){
    	if( AppConfig.isLegacyWindows && ( ii > loopCount ) )
    		break;
      // sleep for half a second to allow threads to complete reading from process streams.
      timer.sleep( 500 );
      ii++;
    }

    if( eventSink != null ) {
      // Listeners get the exit code only after the output has been read.
      eventSink.fireUpdated( new Integer( result ) );
    }
    return result;
  }
  
  
  /**
   * Same as runProcess with waiting, but standard output goes to the error file writer.
   */
  public static final int runProcessWithErrorFile( String[] cmd, String[] args, File dir, EventBroadcaster eventSink,
          File errorFile )
  throws IOException, InterruptedException {

		if( cmd == null || cmd.length == 0 ) {
		return -1;
		}
		Process process = startProcess( cmd, args, dir );
		// short delay to let the process start
		PausableTimer timer = new PausableTimer();
		timer.sleep( 125 );
		
		// process the out and err streams in separate threads
		Runnable err = new ProcessErrorReader( process, eventSink );
		Runnable out = new ProcessErrorFileWriter( process, errorFile, eventSink);

		Thread errThread = new Thread( err );
		errThread.start();
		Thread outThread = new Thread( out );
		outThread.start();
		
		// short delay to let the stream reader threads start reading
		timer.sleep( 125 );
		
		int result = process.waitFor();
		
		int ii = 0;
		int loopCount = 30; 
		
		while(  errThread.isAlive() || outThread.isAlive() ){
			if( AppConfig.isLegacyWindows && ( ii > loopCount ) )
			break;
			// sleep for half a second to allow threads to complete reading from process streams.
			timer.sleep( 500 );
			ii++;
		}
		
		if( eventSink != null ) {
		eventSink.fireUpdated( new Integer( result ) );
		}
		return result;
	}

  /**
   * Runs a command and captures its output, error output and exit code
   */
  public static final ProcessCapture runProcessCapture( String[] cmd, String[] args, File dir )
  		throws IOException, InterruptedException {
  	
  	ProcessCapture result = new ProcessCapture();

    // The command is not checked here; a null or empty array fails in startProcess.
    Process process = startProcess( cmd, args, dir );

    // short delay to let the process start
    PausableTimer timer = new PausableTimer();
    timer.sleep( 125 );
    
    Thread err = new ErrorCaptureThread( process, result );
    Thread out = new OutputCaptureThread( process, result );
    
    err.start();
    out.start();
    
    // short delay to let the stream reader threads start reading
    timer.sleep( 125 );
    
    int returnCode = process.waitFor();
    
    int ii = 0;
    int loopCount = 30; 
    
    while(  err.isAlive() || out.isAlive() ){
    	if( AppConfig.isLegacyWindows && ( ii > loopCount ) )
    		break;
      // sleep for half a second to allow threads to complete reading from process streams.
      timer.sleep( 500 );
      ii++;
    }

    result.setExitCode( returnCode );
    
    return result;
  }
  
  /**
   * Either array may be null and counts as empty.
   */
  private static final String[] concatArrays( String[] list1, String[] list2 ) {
    int listSize1 = list1 == null ? 0 : list1.length;
    int listSize2 = list2 == null ? 0 : list2.length;
    int resultSize = listSize1 + listSize2;
    if( resultSize == 0 ) {
      return new String[ 0 ];
    }
    String[] result = new String[ resultSize ];
    int pointer = 0;
    for( int i = 0; list1 != null && i < list1.length; i++ ) {
      result[ pointer++ ] = list1[ i ];
    }
    for( int i = 0; list2 != null && i < list2.length; i++ ) {
      result[ pointer++ ] = list2[ i ];
    }
    return result;
  }
  
  /**
   * Splits on spaces, keeping quoted runs as one token without the quotes. Example: a "b c" d
   * gives a, b c, d. An unclosed quote takes the rest of the line.
   */
  private static final String[] splitCommandLine( String command ) {
  	
  	String DOUBLE_QUOTE = "\"";
  	String SPACE = " ";
  	
  	if( command == null )
  		return new String[ 0 ];
  	
  	if( command.indexOf( "\"" ) == -1 )
  		return StringUtil.splitString( command, SPACE );
  	
  	ArrayList tokenList = new ArrayList( 10 );

  	int tokenStartPos = 0; // inclusive
  	while( true ) {

  		int endSpacePos = command.indexOf( SPACE, tokenStartPos );
  		int startQuotePos = command.indexOf( DOUBLE_QUOTE, tokenStartPos );
  		
  		// When no quote remains, startQuotePos is -1 and the rest is still split on spaces.
  		if( endSpacePos != -1 && ( startQuotePos == -1 || endSpacePos < startQuotePos ) ) {
  			// tokenize everything up to the next space
  			String token = command.substring( tokenStartPos, endSpacePos );

  			if( "".equals( token.trim()) == false )
  				tokenList.add( token );
  			tokenStartPos = endSpacePos + 1;
  		}
  		else if( startQuotePos == -1 ) {
  			// tokenize the string and exit loop
  			String token = command.substring( tokenStartPos );
  			tokenList.add( token );  
  			break;
  		}
  		else {
  			// tokenize to the next quote and continue loop
  			int endQuotePos = command.indexOf( DOUBLE_QUOTE, startQuotePos + 1 );
  			if( endQuotePos == -1 ) {
    			String token = command.substring( startQuotePos + 1 );
    			tokenList.add( token );
      			break;
  			}
    		String token = command.substring( startQuotePos + 1, endQuotePos );
    		tokenList.add( token );
  			tokenStartPos = endQuotePos + 1;
  		}
  	}
  	
  	String result[] = new String[ tokenList.size() ];
  	for( int i = 0 ; i < tokenList.size(); i++ ) {
  		result[ i ] = ( String ) tokenList.get( i );
  	}
			
		return result;
  }
  

  /**
   * Prefixes the command with the shell interpreter needed for scripts, depending on the OS
   */
	private static final Process startProcess( String cmd[], String[] args, File dir ) throws IOException {
  	
    if( dir != null && dir.exists() == false )
      dir = null;		// silently ignore an invalid working directory
    
  	String[] newCmd = cmd;

  	// On Windows, anything not ending in .exe or .com is run through the shell with /C, so scripts
  	// and built-in commands work.
  	if( AppConfig.isWindows ) {
  		if( !( cmd[ 0 ].toLowerCase().endsWith( ".exe" ) || cmd[ 0 ].toLowerCase().endsWith ( ".com" ) ) ){
        	String[] cmdPrefix = { AppConfig.isLegacyWindows? "command.com": "cmd.exe", "/C" };
  			newCmd = concatArrays( cmdPrefix, cmd );
      	}
  	} else if( AppConfig.isLinux ) {
  		if( cmd[ 0 ].toLowerCase().endsWith( ".sh" ) ) {
      		String[] cmdPrefix = { "sh" };
  			newCmd = concatArrays( cmdPrefix, cmd );
      	}
  	} else if( AppConfig.isSolaris ) {
  		if( cmd[ 0 ].toLowerCase().endsWith( ".sh" ) ) {
      		String[] cmdPrefix = { "sh" };
  			newCmd = concatArrays( cmdPrefix, cmd );
      	}
  	} else if( AppConfig.isMacOs ) {
  		// commands run as given
  	}
  	
  	return Runtime.getRuntime().exec( newCmd, args, dir );
  }

}
