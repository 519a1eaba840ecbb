package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Template for one scan pass: roots are collapsed to drive, share or "/" tops, each top is walked
 * once, and changes are reported to the RpsConnection sink. Subclasses supply isUnchanged and may
 * hook beforeScan/afterScan.
 */
abstract class AbstractFileScanner implements RpsProtocol {
	protected TaskController context;
	protected RpsLogger settings;
	protected FileManager sourceProvider;
	
	private RpsConnection sink;
	private Thread workerThread;

	private boolean finished = false;
	private boolean completed = false;
	private boolean cancelled = false;

	private Collection rootPaths;
	private Collection includePaths;
	private Collection excludePaths;

	public AbstractFileScanner(TaskController _backupSetRunner, RpsLogger _logSettings){
		context = _backupSetRunner;
		settings = _logSettings;
		sink = new RpsConnection(_backupSetRunner, _logSettings);
		sourceProvider = context.getSource().getFileManager();
	}

	/**
	 * Runs on the calling thread, which is recorded so cancel() can interrupt it. The sink is
	 * always closed even if a hook or the walk throws; finished is set only on normal return.
	 */
	public final void scan() throws IOException {
		cancelled = false;
		completed = false;
		workerThread = Thread.currentThread();

		sink.open();

		try {
			try {
				// If need to do something before scanning
				beforeScan();

				// start scanning all the roots... 
				scanRoots();

				// Set only when scanRoots returns without throwing, so a cancelled or failed scan
				// leaves completed false.
				completed = true;
			}
			finally {
				// If need to do something after scanning
				afterScan();
			}
		}
		finally {
			sink.close();
		}

		// flag out the finished flag at method end
		finished = true;
	}

	/**
	 * Each root is cut down to its top: "\\host\share\x" becomes "\\host\share", "C:\data" becomes
	 * "C:\", and any path starting with '/' becomes "/". The upper-cased result is kept in a set
	 * so two roots on one drive are walked only once.
	 */
	protected void scanRoots() throws IOException {

		// Start to scan each roots
		String sPath;
		Iterator iRootPaths = rootPaths.iterator();
		int iDriveIdx;
		int iShareIdx;

		Collection oRebuildedRoots = new HashSet();

		while(iRootPaths.hasNext()){

			sPath = (String)iRootPaths.next();

			// Check for UNC Path
			if (sPath.startsWith("\\\\")){

				// A UNC path with no share part ("\\host" or "\\host\") is skipped entirely.
				if((iShareIdx=sPath.indexOf("\\", 2))==-1 || sPath.length()==iShareIdx+1) continue;
				// if Share name is not exist, ignore it

				if((iShareIdx=sPath.indexOf("\\", iShareIdx+1)) > 0){

					if(debugMode) {
						System.out.println("sPath: "+sPath);
						System.out.println("sPath: "+sPath.length()+" iShareIdx1 "+iShareIdx);
					}

					try {
						sPath = sPath.substring(0, iShareIdx);
					}
					catch(Exception ex){
						if(debugMode) {
							String sError = "iShareIdx="+iShareIdx+" length="+sPath.length()+"error:"+ex.getMessage();
							System.out.println(sError);
							throw new IOException(sError);
						}
					}
				} // if Share name exist

				if(debugMode) {
					System.out.println("sPath: "+sPath);
					System.out.println("sPath: "+sPath.length()+" iShareIdx2 "+iShareIdx);
				}
			}
			// Check DOS Drive path and Linux root path
			else if((iDriveIdx=sPath.indexOf(":\\")) != -1){
				if(debugMode) {
					System.out.println("sPath: "+sPath);
					System.out.println("sPath: "+sPath.length()+" iDriveIdx1 "+iDriveIdx+2);
				}

				try {
					// Keeps the drive letter and backslash, e.g. "D:\a\b" gives "D:\" (index 1 + 2
					// = 3 characters).
					sPath = sPath.substring(0, iDriveIdx+2);
				}
				catch(Exception ex){
					String sError = "iDividIdx-2="+iDriveIdx+"length="+sPath.length()+"error:"+ex.getMessage();
					if(debugMode) {
						System.out.println(sError);
					}
					throw new IOException(sError);
				}

				if(debugMode) {
					System.out.println("sPath: "+sPath);
					System.out.println("sPath length: "+sPath.length()+" iDriveIdx2 "+iDriveIdx+2);
				}
			}
			else if(sPath.charAt(0)=='/'){
				// Check for Linux root
				sPath = "/";
			}

			// Upper-casing makes the duplicate check case-blind; the upper-cased form is also what
			// gets walked.
			sPath = sPath.toUpperCase();

			if (oRebuildedRoots.contains(sPath)){
				continue;
			}
			else {
				oRebuildedRoots.add(sPath);
			}
			
			scanRoot(sPath);
		}

		// Entries from the prior scan under "" are compared against the rebuilt roots. An entry
		// already covered is skipped, an excluded one is dropped, and the rest go to the sink
		// through addNewFile.
		if (AppConfig.caseInsensitive || AppConfig.scanShares) {
			// Check the machines and shares known from the previous scan
			ScanEntry rootEntry = new ScanEntry(new Vector<ScanEntry>(4, 4), "", false, 0, 0, 0, false);
			sink.addDirectory("", rootEntry);

			Collection priorRoots = rootEntry != null ? rootEntry.children : new Vector<ScanEntry>(1);
		
			MACHINE:
			for (Iterator iMachines = priorRoots.iterator(); iMachines.hasNext();) {

				ScanEntry machine = (ScanEntry)iMachines.next();
				String machinePath = PathUtil.toPath(machine.name);
				machinePath = machinePath + "\\";

				if ("\\\\".equals(machinePath)) { //shares search
					Iterator domains = machine.children.iterator();

					while (domains.hasNext()) {
						ScanEntry domain = (ScanEntry) domains.next();

						for (Iterator shares = domain.children.iterator(); shares.hasNext();) {

							ScanEntry share = (ScanEntry)shares.next();
							String sharePath = PathUtil.toPath(share.name);

							// check if the share is already in the list or not
							if (oRebuildedRoots.contains(sharePath.toUpperCase()))
								continue;

							// check if share path matches with any excluded paths
							if (matchesExcluded(sharePath) || isUnderExcluded(sharePath))
								continue;

							sink.addNewFile(sharePath);
						}
					}
				}
				else { //machine/host search
					// check if the machine is already in the list or not
					if (oRebuildedRoots.contains(machinePath.toUpperCase()))
						continue MACHINE;

					// check if machine path matches with any excluded paths
					if (matchesExcluded(machinePath) || isUnderExcluded(machinePath))
						continue;

					sink.addNewFile(machinePath);
				}
			}
		}

	}

	// The collected data will be store in to the RpsConnection object
	public final RpsConnection getOutput() {
		return sink;
	}

	public final void cancel() {
		// flags out this operation is cancelled
		cancelled = true;

		// abort the data output with this operation as well
		sink.abort();

		// Interrupt the current working thread
		if (workerThread != null) {
			workerThread.interrupt();
		}
	}

	protected void beforeScan() throws XmlStoreException {
		// Template Method (Nothing will be done during this method)
		// Leave this method for sub-class implements
	}

	// Useful but optional methods. Feel free to override them as you needed....
	protected void afterScan() {
		// Template Method (Nothing will be done during this method)
		// Leave this method for sub-class implements
	}

	protected abstract boolean isUnchanged(String filename, long lastModified, long length, long archived);

	protected final void scanRoot(String _path) throws IOException {
		ScanEntry _rootEntry = new ScanEntry(new Vector<ScanEntry>(64, 64), _path, false, 0, 0, 0, false);
		scanDirectory(_path, _rootEntry);
	}
	
	/**
	 * Recursive walk. Directories are recursed into; files are matched by name against the prior
	 * children and reported as modified, unless isUnchanged says otherwise or the length is equal
	 * and the timestamps differ by at most 1000 ms. Prior children left over at the end go to
	 * addNewFile. A missing path returns silently. Cancellation is checked at each level and each
	 * entry, and throws.
	 */
	protected final void scanDirectory(String _path, ScanEntry _parentEntry) throws IOException {

		// Check if current thread has been cancelled or not
		if (cancelled) {
			throw new XmlStoreException("Interrupted!");
		}

		File _thisFile = new File(_path);

		if (_thisFile != null && _thisFile.exists()){

			File[] _fileArray = _thisFile.listFiles();

			// A null entry means no prior record for this directory, so it is reported as a file
			// with its timestamp.
			if (_parentEntry == null) {
				sink.addFile(_path, _thisFile.lastModified());
			}
			else if (_parentEntry.skipped == false) {
				sink.addDirectory(_thisFile.getPath(), _parentEntry);
			}

			// Prior children are removed from this list as matches are found; whatever remains
			// after the loop was not seen on disk.
			Collection oldChildren = _parentEntry != null ? _parentEntry.children : new Vector(1);

			// Traverse through the current dir
			MAINL:
			for (int i = 0; _fileArray!=null && i < _fileArray.length; i++){

				// Check if current thread has been cancelled 
				if (cancelled) {
					throw new XmlStoreException("Interrupted!");
				}

				_thisFile = _fileArray[i];
				boolean _isOutOfScope = isOutOfScope(_thisFile.getPath());
				boolean _isUnderExcluded = isUnderExcluded(_thisFile.getPath());

				if(_isOutOfScope==false && _isUnderExcluded==false){

					if (_thisFile.isDirectory() == true) {

						String _filePath = _thisFile.getPath();
						ScanEntry _childEntry = _parentEntry == null ? null : _parentEntry.findChild(_filePath);

						// Go trace down to all the directory which is not belong to the excluded path
						scanDirectory(_thisFile.getPath(), _childEntry);

						// Remove this child from the old children
						Iterator iChildren = oldChildren.iterator();

						while( iChildren.hasNext() && !cancelled) {
							ScanEntry _oldChild = (ScanEntry)iChildren.next();
							if (_filePath.equals(_oldChild.name)) {
								// Only non-relative entries are removed, so relative ones with the
								// same name remain and are handled in the leftover pass.
								if (!_oldChild.relative) {
									// remove from the old list
									iChildren.remove();
								}
								break;
							}
						}
					}
					else {
						Iterator iChildren = oldChildren.iterator();
						while( iChildren.hasNext() ) {
							if (cancelled)
								throw new XmlStoreException("Interrupted!");

							ScanEntry _oldChild = (ScanEntry)iChildren.next();
							if (_thisFile.getName().equals(_oldChild.name)) {
								try {
									if (!_oldChild.relative) {
										//first(previous) backup
									}
									else {
										boolean isEqual = false;
										boolean withSameFileLength = false;

										// Absolute difference in ms; more than 1000 means the
										// length check is skipped and the file is reported.
										long iModifiedDiff = Math.abs(_thisFile.lastModified() - _oldChild.modified);

										if (isUnchanged(_thisFile.getAbsolutePath(), _thisFile.lastModified(), _thisFile.length(), _oldChild.size)) {
											isEqual = true;
										}
										else if (iModifiedDiff > 1000L) {
											//The modified time is over 1 seconds
										}
										else {
											withSameFileLength = _thisFile.length() == _oldChild.size;
										}

										if (!isEqual && !withSameFileLength){
											// Flag out the File is ready for update
											sink.addModifiedFile(_thisFile.getPath());
										}
									}
								}
								finally {
									// remove from the old list
									iChildren.remove();				
								}								
								// A matched file is fully handled, so go on to the next disk entry
								// without reaching the new-file report below.
								continue MAINL;
							}
						}

						// Adding a new file to the update file list
						sink.addModifiedFile(_thisFile.getPath());
					}
				}
			}

			// Flag out those files which is deleted from the BackupSet
			Iterator iOldChildren = oldChildren.iterator();

			while( iOldChildren.hasNext() ) {
				// Check if current thread has been cancelled 
				if (cancelled) {
					throw new XmlStoreException("Interrupted!");
				}

				ScanEntry _oldChild = (ScanEntry)iOldChildren.next();

				String sFullPathName;

				if (!_oldChild.relative){
					sFullPathName = _oldChild.name;
				}
				else {
					// Getting the OLD FILE absolute path
					StringBuffer sFullPath = new StringBuffer(256);
					int nLength = _path.length();
					sFullPath.append(_path);

					char cSeparator = FileUtil.getSeparatorChar(_path);

					if(nLength > 0 && _path.charAt(nLength-1)!=cSeparator){
						sFullPath.append(cSeparator);
					}

					sFullPath.append(_oldChild.name);

					sFullPathName = sFullPath.toString();
				}

				if(matchesExcluded(sFullPathName) || isUnderExcluded(sFullPathName)){
					continue;
				}
				else {
					sink.addNewFile(sFullPathName);
				}
			}
		}
		else{
			return;
			// This path is invalid....
		}
	}

	protected final void setRootPaths(Collection _rootPaths){
		this.rootPaths = _rootPaths;
	}

	protected final void setIncludePaths(Collection _includePaths){
		this.includePaths = _includePaths;
	}

	protected final void setExcludePaths(Collection _excludePaths){
		this.excludePaths = _excludePaths;
	}

	public final String getPath() {
		return sink.getCurrentPath();
	}

	/**
	 * True if the path is a prefix of some excluded path, i.e. the path itself or one of its
	 * ancestors is excluded.
	 */
	private final boolean matchesExcluded(String _path) {
		boolean _matchesExcluded = false;

		for (Iterator iterator = excludePaths.iterator(); iterator.hasNext();) {
			String _excludePath = (String)iterator.next();
			if(pathStartsWith(_excludePath, _path)){
				_matchesExcluded = true;
				break;
			}
		}

		return _matchesExcluded;

	}

	/**
	 * True if the path equals an excluded path or lies below one, confirmed by walking up File
	 * parents so "C:\ab" is not treated as under "C:\a".
	 */
	private final boolean isUnderExcluded(String _path) {

		boolean _isUnderExcluded = false;
		File _pathFile = new File(_path);

		for (Iterator iterator = excludePaths.iterator(); iterator.hasNext();) {
			String _excludePath = (String)iterator.next();

			if ( pathStartsWith(_path, _excludePath) &&
				_path.length() >= _excludePath.length()) {

				File _excludeFile = new File(_excludePath);
				File _iterFile = _pathFile;

				while(_iterFile != null) {
					if (_iterFile.equals(_excludeFile)) {
						_isUnderExcluded = true;
						break;
					}
					_iterFile = _iterFile.getParentFile();
				}
			} 

			if (_isUnderExcluded)
				break;

		}

		return _isUnderExcluded;

	}

	// True if the path is neither an ancestor of a root nor inside a selected root
	private final boolean isOutOfScope(String _path){
		if(isAncestorOfRoot(_path) || isNearestRootIncluded(_path)) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * True if the path is a strict ancestor of any root or include path, so the walk can pass
	 * through it to reach them.
	 */
	private final boolean isAncestorOfRoot(String _path) {

		boolean _isAncestorOfRoot = false;
		File _pathFile = new File(_path);

		for (Iterator iterator = rootPaths.iterator(); iterator.hasNext();) {
			String _rootPath = (String)iterator.next();

			if (pathStartsWith(_rootPath, _path) && 
				_rootPath.length() > _path.length()) {

				File _rootFile = new File(_rootPath);
				File _iterFile = _rootFile;

				while(_iterFile != null) {
					if (_iterFile.equals(_pathFile)) {
						_isAncestorOfRoot = true;
						break;
					}
					_iterFile = _iterFile.getParentFile();
				}
			}

			if (_isAncestorOfRoot)
				break;

		}

		for (Iterator iterator = includePaths.iterator(); iterator.hasNext();) {
			String _excludePath = (String)iterator.next();

			if ( pathStartsWith(_excludePath, _path) && 
				_excludePath.length() > _path.length()){

				File _excludeFile = new File(_excludePath);
				File _iterFile = _excludeFile;

				while(_iterFile != null){
					if(_iterFile.equals(_pathFile)){
						_isAncestorOfRoot = true;
						break;
					}
					_iterFile = _iterFile.getParentFile();
				}
			}

			if (_isAncestorOfRoot)
				break;

		}

		return _isAncestorOfRoot;
	}

	/**
	 * The longest matching root or include path wins. A root match sets the result to true; a
	 * longer include match turns it back to false.
	 */
	private final boolean isNearestRootIncluded(String _path){

		boolean bNeedBackup = false;
		File _pathFile = new File(_path);

		int _longestStrLenForRoot = 0;
		for (Iterator iterator = rootPaths.iterator(); iterator.hasNext();) {
			String _rootPath = (String)iterator.next();

			if( pathStartsWith(_path, _rootPath) && 
				_path.length() >= _rootPath.length() &&
				_longestStrLenForRoot < _rootPath.length()){

				File _rootFile = new File(_rootPath);
				File _iterFile = _pathFile;

				while(_iterFile != null) {
					if (_iterFile.equals(_rootFile)) {
						_longestStrLenForRoot = _rootPath.length();
						bNeedBackup = true;
						break;
					}
					_iterFile = _iterFile.getParentFile();
				}
			}
		}


		for (Iterator iterator = includePaths.iterator(); iterator.hasNext();) {
			String _excludePath = (String)iterator.next();

			if( pathStartsWith(_path, _excludePath) && 
				_path.length() >= _excludePath.length() &&
				_longestStrLenForRoot < _excludePath.length()){

				File _excludeFile = new File(_excludePath);
				File _iterFile = _pathFile;

				while(_iterFile != null){
					if(_iterFile.equals(_excludeFile)){
						_longestStrLenForRoot = _excludePath.length();
						bNeedBackup = false;
						break;
					}
					_iterFile = _iterFile.getParentFile();
				}
			}
		}

		return bNeedBackup;
	}

	/**
	 * Prefix test: _childPath must be no longer than _parentPath and match it character by
	 * character. When AppConfig.caseInsensitive is set, ASCII letters differing only in case count
	 * as equal.
	 */
	private final static boolean pathStartsWith(String _parentPath, String _childPath) {
		//Not a very good workaround... UNIX is case sensitive

		if ( _parentPath != null && _childPath != null &&
			_childPath.length() <= _parentPath.length()) {
			char[] pArray = _parentPath.toCharArray();
			char[] cArray = _childPath.toCharArray();
			int len = _parentPath.length();
			int clen = _childPath.length();			
			for(int i = 0; i < len && i < clen; i++) {
				if (pArray[i] != cArray[i]) {
					//Check if case insensitive or not
					if (AppConfig.caseInsensitive &&
						((pArray[i] + 32 == cArray[i] && 
						'A' <= pArray[i] && pArray[i] <= 'Z' &&
						'a' <= cArray[i] && cArray[i] <= 'z') ||
						(cArray[i] + 32 == pArray[i] && 
						'A' <= cArray[i] && cArray[i] <= 'Z' &&
						'a' <= pArray[i] && pArray[i] <= 'z'))){
						//ignore
					}
					else {
						return false;
					}
				}
			}

			return true;
		}
		else{
			return false;
		}
	}
}
