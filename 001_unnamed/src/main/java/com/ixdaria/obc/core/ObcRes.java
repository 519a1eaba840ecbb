/*
 * Declares a LanguageBundle subclass whose only content is a long list of public string constants
 * plus three constructors. Almost every constant holds the text of its own field name. The keys
 * form prefix families: BS_, ORA_, SQL_, UI_, SC_, VSS_E_, DECRYPT_MGR_, RESTORE_MGR_, DELTA_,
 * MAIL_ and a few unprefixed ones. Related keys often sit in parallel runs, such as one entry per
 * change kind NEW, UPDATED, DELETED and MOVED. The class keeps no instance state of its own, and
 * each constructor passes its argument unchanged to the matching LanguageBundle constructor.
 */
package com.ixdaria.obc.core;

import java.util.Locale;

import unnamed.LanguageBundle;

public class ObcRes extends LanguageBundle
{
	/**
	 * Every field here is public static final and set from a string literal, which makes it a
	 * compile-time constant. javac copies the text into each class that reads it, so a changed
	 * value reaches other classes only after they are recompiled as well.
	 */
	public static final String BS_START = "BS_START";
	/**
	 * The BS_STOP_ family is split: these five are here, and BS_STOP_SUCCESS_WITH_ERROR and
	 * BS_STOP_SUCCESS_WITH_WARNING sit further down. A prefix search finds all seven.
	 */
	public static final String BS_STOP_SUCCESS = "BS_STOP_SUCCESS";
	public static final String BS_STOP_BY_SYSTEM_ERROR = "BS_STOP_BY_SYSTEM_ERROR";
	public static final String BS_STOP_BY_SCHEDULER = "BS_STOP_BY_SCHEDULER";
	public static final String BS_STOP_BY_USER = "BS_STOP_BY_USER";
	public static final String BS_STOP_BY_QUOTA_EXCEEDED = "BS_STOP_BY_QUOTA_EXCEEDED";
	public static final String BS_ACCESS_DENIED = "BS_ACCESS_DENIED";
	public static final String BS_FILE_DOES_NOT_EXIST = "BS_FILE_DOES_NOT_EXIST";
	public static final String BS_RETRY_BLOCK = "BS_RETRY_BLOCK";
	public static final String BS_START_DOWNLOAD_REMOTE_FILES = "BS_START_DOWNLOAD_REMOTE_FILES";
	public static final String BS_FINISH_DOWNLOAD_REMOTE_FILES = "BS_FINISH_DOWNLOAD_REMOTE_FILES";
	public static final String BS_START_READ_LOCAL_FILES = "BS_START_READ_LOCAL_FILES";
	public static final String BS_FINISH_READ_LOCAL_FILES = "BS_FINISH_READ_LOCAL_FILES";
	/**
	 * The GETTING, GOT, GEN_..._LIST_ERROR and _TOTAL runs each cover the same four change kinds,
	 * NEW, UPDATED, DELETED and MOVED. So do PROCESS_..._FILE_ERROR and _PROCESS_WITH_COUNT below.
	 * A new kind needs a key in each of these six runs to stay symmetric.
	 */
	public static final String BS_GETTING_NEW_FILES_LIST = "BS_GETTING_NEW_FILES_LIST";
	public static final String BS_GOT_NEW_FILES_LIST = "BS_GOT_NEW_FILES_LIST";
	public static final String BS_GETTING_UPDATED_FILES_LIST = "BS_GETTING_UPDATED_FILES_LIST";
	public static final String BS_GOT_UPDATED_FILES_LIST = "BS_GOT_UPDATED_FILES_LIST";
	public static final String BS_GETTING_DELETED_FILES_LIST = "BS_GETTING_DELETED_FILES_LIST";
	public static final String BS_GOT_DELETED_FILES_LIST = "BS_GOT_DELETED_FILES_LIST";
	public static final String BS_GETTING_MOVED_FILES_LIST = "BS_GETTING_MOVED_FILES_LIST";
	public static final String BS_GOT_MOVED_FILES_LIST = "BS_GOT_MOVED_FILES_LIST";
	public static final String BS_GEN_NEW_FILES_LIST_ERROR = "BS_GEN_NEW_FILES_LIST_ERROR";
	public static final String BS_GEN_UPDATED_FILES_LIST_ERROR = "BS_GEN_UPDATED_FILES_LIST_ERROR";
	public static final String BS_GEN_DELETED_FILES_LIST_ERROR = "BS_GEN_DELETED_FILES_LIST_ERROR";
	public static final String BS_GEN_MOVED_FILES_LIST_ERROR = "BS_GEN_MOVED_FILES_LIST_ERROR";
	public static final String BS_NEW_FILE_TOTAL = "BS_NEW_FILE_TOTAL";
	public static final String BS_UPDATED_FILE_TOTAL = "BS_UPDATED_FILE_TOTAL";
	public static final String BS_DELETED_FILE_TOTAL = "BS_DELETED_FILE_TOTAL";
	public static final String BS_MOVED_FILE_TOTAL = "BS_MOVED_FILE_TOTAL";
	public static final String BS_COPY_FILE_PROCESS = "BS_COPY_FILE_PROCESS";
	public static final String BS_PROCESS_NEW_FILE_ERROR = "BS_PROCESS_NEW_FILE_ERROR";
	public static final String BS_PROCESS_UPDATED_FILE_ERROR = "BS_PROCESS_UPDATED_FILE_ERROR";
	public static final String BS_PROCESS_MOVED_FILE_ERROR = "BS_PROCESS_MOVED_FILE_ERROR";
	public static final String BS_PROCESS_DELETED_FILE_ERROR = "BS_PROCESS_DELETED_FILE_ERROR";
	public static final String BS_PRECMD_START = "BS_PRECMD_START";
	public static final String BS_PRECMD_STOP = "BS_PRECMD_STOP";
	public static final String BS_POSTCMD_START = "BS_POSTCMD_START";
	public static final String BS_POSTCMD_STOP = "BS_POSTCMD_STOP";
	public static final String BS_NO_MORE_REQUEST = "BS_NO_MORE_REQUEST";
	/**
	 * The _SPROCESS_WITH_COUNT keys further down have partners here and at the CHECKSUM and DELTA
	 * lines. Five of the six SPROCESS keys match a _PROCESS_WITH_COUNT key by name.
	 * BS_UPDATE_MAIL_SPROCESS_WITH_COUNT has no such match.
	 */
	public static final String BS_NEW_FILE_PROCESS_WITH_COUNT = "BS_NEW_FILE_PROCESS_WITH_COUNT";
	public static final String BS_UPDATED_FILE_PROCESS_WITH_COUNT = "BS_UPDATED_FILE_PROCESS_WITH_COUNT";
	public static final String BS_DELETED_FILE_PROCESS_WITH_COUNT = "BS_DELETED_FILE_PROCESS_WITH_COUNT";
	public static final String BS_MOVED_FILE_PROCESS_WITH_COUNT = "BS_MOVED_FILE_PROCESS_WITH_COUNT";
	public static final String BS_QUOTA_EXCEEDED = "BS_QUOTA_EXCEEDED";
	public static final String BS_RETRY_SENDING_BLOCK = "BS_RETRY_SENDING_BLOCK";
	public static final String BS_LOG_START_ERROR = "BS_LOG_START_ERROR";
	public static final String BS_LOG_SERVER_ERROR = "BS_LOG_SERVER_ERROR";
	public static final String BS_MSSQL_NOT_ENABLED = "BS_MSSQL_NOT_ENABLED";
	/**
	 * SQL_ and UI_ keys carry a one-letter tag after the prefix: M, V, B or T. Keys that share a
	 * tail but differ in tag, such as SQL_V_BACKUP and UI_T_BACKUP, are separate strings and
	 * therefore separate entries.
	 */
	public static final String SQL_M_ERR_NOTFOUND = "SQL_M_ERR_NOTFOUND";
	public static final String SQL_M_INF_CREATING = "SQL_M_INF_CREATING";
	public static final String SQL_V_BACKUP = "SQL_V_BACKUP";
	public static final String SQL_V_DATABASE = "SQL_V_DATABASE";
	public static final String SQL_V_DIFFERENTIAL = "SQL_V_DIFFERENTIAL";
	public static final String SQL_V_LOG = "SQL_V_LOG";
	public static final String SQL_M_INF_CREATED = "SQL_M_INF_CREATED";
	/**
	 * BS_LOCAL_ and the later BS_EXTRA_LOCAL_ are different prefixes. Their values never collide,
	 * even where the tails match.
	 */
	public static final String BS_LOCAL_START_COLLECT_FILES = "BS_LOCAL_START_COLLECT_FILES";
	public static final String BS_LOCAL_FINISH_COLLECT_FILES = "BS_LOCAL_FINISH_COLLECT_FILES";
	public static final String BS_LOCAL_TOTAL_FILES = "BS_LOCAL_TOTAL_FILES";
	public static final String BS_LOCAL_PROCESSED_FILE = "BS_LOCAL_PROCESSED_FILE";
	public static final String BS_LOCAL_PROCESSED_FILE_ERROR = "BS_LOCAL_PROCESSED_FILE_ERROR";
	public static final String BS_LOCAL_CURRENT_STATUS = "BS_LOCAL_CURRENT_STATUS";
	public static final String BS_LOCAL_TOTAL_STATUS = "BS_LOCAL_TOTAL_STATUS";
	public static final String BS_LOCAL_BROWSING_DIR = "BS_LOCAL_BROWSING_DIR";
	public static final String UI_B_NO = "UI_B_NO";
	public static final String UI_B_OK = "UI_B_OK";
	public static final String UI_B_CANCEL = "UI_B_CANCEL";
	public static final String UI_T_BACKUP = "UI_T_BACKUP";
	public static final String UI_V_BACKUP_TL = "UI_V_BACKUP_TL";
	public static final String UI_V_BACKUP_DBFULL = "UI_V_BACKUP_DBFULL";
	public static final String UI_V_BACKUP_DBDIFF = "UI_V_BACKUP_DBDIFF";
	public static final String UI_M_INF_SELECTTYPE = "UI_M_INF_SELECTTYPE";
	/**
	 * Oracle keys are spread out. BS_ORACLE_NOT_ENABLED is here, BS_ORACLE_NOT_FOUND is with the
	 * other NOT_FOUND keys, and a second run of ORA_ keys starts at ORA_BACKING_UP_PFILE_1.
	 */
	public static final String BS_ORACLE_NOT_ENABLED = "BS_ORACLE_NOT_ENABLED";
	public static final String ORA_NOT_FOUND = "ORA_NOT_FOUND";
	public static final String ORA_NOT_ARCHIVED_LOG_MODE = "ORA_NOT_ARCHIVED_LOG_MODE";
	public static final String ORA_NO_JAVA_SYS_PRIV = "ORA_NO_JAVA_SYS_PRIV";
	public static final String ORA_INIT_MODULE = "ORA_INIT_MODULE";
	/**
	 * BEGIN and END keys come in pairs for the database backup, the archived log backup and
	 * per-tablespace backup. ORA_SKIP_TEMP_TABLESPACE sits between the tablespace pair.
	 */
	public static final String ORA_BEGIN_DATABASE_BACKUP = "ORA_BEGIN_DATABASE_BACKUP";
	public static final String ORA_END_DATABASE_BACKUP = "ORA_END_DATABASE_BACKUP";
	public static final String ORA_BEGIN_ARCHIVED_LOG_BACKUP = "ORA_BEGIN_ARCHIVED_LOG_BACKUP";
	public static final String ORA_END_ARCHIVED_LOG_BACKUP = "ORA_END_ARCHIVED_LOG_BACKUP";
	public static final String ORA_BEGIN_BACKING_UP_TABLESPACE = "ORA_BEGIN_BACKING_UP_TABLESPACE";
	public static final String ORA_SKIP_TEMP_TABLESPACE = "ORA_SKIP_TEMP_TABLESPACE";
	public static final String ORA_END_BACKING_UP_TABLESPACE = "ORA_END_BACKING_UP_TABLESPACE";
	public static final String ORA_BACKING_UP_DATAFILE = "ORA_BACKING_UP_DATAFILE";
	public static final String ORA_BACKING_UP_ARCHIVED_LOG = "ORA_BACKING_UP_ARCHIVED_LOG";
	public static final String ORA_BACKING_UP_CONTROL_FILE = "ORA_BACKING_UP_CONTROL_FILE";
	public static final String ORA_BACKING_UP_PFILE = "ORA_BACKING_UP_PFILE";
	public static final String ORA_ADD_TEMP_FILE = "ORA_ADD_TEMP_FILE";
	public static final String ORA_REMOVING_ARCHIVE_LOGS = "ORA_REMOVING_ARCHIVE_LOGS";
	/**
	 * BS_EXTRA_LOCAL_BEGIN and BS_EXTRA_LOCAL_END bracket a block with four forms per change kind:
	 * GOT_..._FILES_LIST, _FILE_TOTAL, _FILE_PROCESS and PROCESS_..._FILE_ERROR. A fifth kind,
	 * UNCHANGED, uses the same four forms but is declared later, beside the permission and
	 * resource keys.
	 */
	public static final String BS_EXTRA_LOCAL_BEGIN = "BS_EXTRA_LOCAL_BEGIN";
	public static final String BS_EXTRA_LOCAL_START_READING_FILES = "BS_EXTRA_LOCAL_START_READING_FILES";
	public static final String BS_EXTRA_LOCAL_FINISH_READING_FILES = "BS_EXTRA_LOCAL_FINISH_READING_FILES";
	public static final String BS_EXTRA_LOCAL_GOT_NEW_FILES_LIST = "BS_EXTRA_LOCAL_GOT_NEW_FILES_LIST";
	public static final String BS_EXTRA_LOCAL_GOT_UPDATED_FILES_LIST = "BS_EXTRA_LOCAL_GOT_UPDATED_FILES_LIST";
	public static final String BS_EXTRA_LOCAL_GOT_DELETED_FILES_LIST = "BS_EXTRA_LOCAL_GOT_DELETED_FILES_LIST";
	public static final String BS_EXTRA_LOCAL_GOT_MOVED_FILES_LIST = "BS_EXTRA_LOCAL_GOT_MOVED_FILES_LIST";
	public static final String BS_EXTRA_LOCAL_NEW_FILE_TOTAL = "BS_EXTRA_LOCAL_NEW_FILE_TOTAL";
	public static final String BS_EXTRA_LOCAL_UPDATED_FILE_TOTAL = "BS_EXTRA_LOCAL_UPDATED_FILE_TOTAL";
	public static final String BS_EXTRA_LOCAL_DELETED_FILE_TOTAL = "BS_EXTRA_LOCAL_DELETED_FILE_TOTAL";
	public static final String BS_EXTRA_LOCAL_MOVED_FILE_TOTAL = "BS_EXTRA_LOCAL_MOVED_FILE_TOTAL";
	public static final String BS_EXTRA_LOCAL_NEW_FILE_PROCESS = "BS_EXTRA_LOCAL_NEW_FILE_PROCESS";
	public static final String BS_EXTRA_LOCAL_UPDATED_FILE_PROCESS = "BS_EXTRA_LOCAL_UPDATED_FILE_PROCESS";
	public static final String BS_EXTRA_LOCAL_DELETED_FILE_PROCESS = "BS_EXTRA_LOCAL_DELETED_FILE_PROCESS";
	public static final String BS_EXTRA_LOCAL_MOVED_FILE_PROCESS = "BS_EXTRA_LOCAL_MOVED_FILE_PROCESS";
	public static final String BS_EXTRA_LOCAL_PROCESS_NEW_FILE_ERROR = "BS_EXTRA_LOCAL_PROCESS_NEW_FILE_ERROR";
	public static final String BS_EXTRA_LOCAL_PROCESS_UPDATED_FILE_ERROR = "BS_EXTRA_LOCAL_PROCESS_UPDATED_FILE_ERROR";
	public static final String BS_EXTRA_LOCAL_PROCESS_DELETED_FILE_ERROR = "BS_EXTRA_LOCAL_PROCESS_DELETED_FILE_ERROR";
	public static final String BS_EXTRA_LOCAL_PROCESS_MOVED_FILE_ERROR = "BS_EXTRA_LOCAL_PROCESS_MOVED_FILE_ERROR";
	public static final String BS_EXTRA_LOCAL_END = "BS_EXTRA_LOCAL_END";
	// Lotus Notes
	public static final String BS_LOTUS_NOTES_NOT_ENABLED = "BS_LOTUS_NOTES_NOT_ENABLED";
	// Lotus Domino
	public static final String BS_LOTUS_DOMINO_NOT_ENABLED = "BS_LOTUS_DOMINO_NOT_ENABLED";
	/**
	 * The BS_LOTUS_NOTES_ and BS_LOTUS_DOMINO_ runs carry the same set of suffixes, one key each,
	 * though the order differs. A change to one suffix usually needs the matching key in the other
	 * run. The NOT_FOUND key for Notes is spelled BS_LOTUS_NOTE_NOT_FOUND.
	 */
	public static final String BS_LOTUS_NOTES_START_BACKUP_DB = "BS_LOTUS_NOTES_START_BACKUP_DB";
	public static final String BS_LOTUS_NOTES_BACKUP_DB_SUCCESS = "BS_LOTUS_NOTES_BACKUP_DB_SUCCESS";
	public static final String BS_LOTUS_NOTES_BACKUP_DB_NOT_LOGGED = "BS_LOTUS_NOTES_BACKUP_DB_NOT_LOGGED";
	public static final String BS_LOTUS_NOTES_BACKUP_DB_UNKNOWN_ERROR = "BS_LOTUS_NOTES_BACKUP_DB_UNKNOWN_ERROR";
	public static final String BS_LOTUS_NOTES_COPY_FILE_SUCCESS = "BS_LOTUS_NOTES_COPY_FILE_SUCCESS";
	public static final String BS_LOTUS_NOTES_COPY_FILE_UNKNOWN_ERROR = "BS_LOTUS_NOTES_COPY_FILE_UNKNOWN_ERROR";
	public static final String BS_LOTUS_NOTES_NOT_IN_ARCHIVED_LOG_MODE = "BS_LOTUS_NOTES_NOT_IN_ARCHIVED_LOG_MODE";
	public static final String BS_LOTUS_NOTES_BACKUP_LOG_START = "BS_LOTUS_NOTES_BACKUP_LOG_START";
	public static final String BS_LOTUS_NOTES_BACKUP_LOG_SUCCESS = "BS_LOTUS_NOTES_BACKUP_LOG_SUCCESS";
	public static final String BS_LOTUS_NOTES_BACKUP_LOG_FAILURE = "BS_LOTUS_NOTES_BACKUP_LOG_FAILURE";
	public static final String BS_LOTUS_NOTES_BACKUP_INI_START = "BS_LOTUS_NOTES_BACKUP_INI_START";
	public static final String BS_LOTUS_NOTES_BACKUP_INI_END = "BS_LOTUS_NOTES_BACKUP_INI_END";
	public static final String BS_LOTUS_NOTES_BACKUP_UPDATED_START = "BS_LOTUS_NOTES_BACKUP_UPDATED_START";
	public static final String BS_LOTUS_NOTES_BACKUP_UPDATED_END = "BS_LOTUS_NOTES_BACKUP_UPDATED_END";
	public static final String BS_LOTUS_NOTES_DELETE_REMOVED_START = "BS_LOTUS_NOTES_DELETE_REMOVED_START";
	public static final String BS_LOTUS_NOTES_DELETE_REMOVED_END = "BS_LOTUS_NOTES_DELETE_REMOVED_END";
	public static final String BS_LOTUS_NOTES_LOG_REMOVED_FILE = "BS_LOTUS_NOTES_LOG_REMOVED_FILE";
	public static final String BS_LOTUS_DOMINO_START_BACKUP_DB = "BS_LOTUS_DOMINO_START_BACKUP_DB";
	public static final String BS_LOTUS_DOMINO_BACKUP_DB_SUCCESS = "BS_LOTUS_DOMINO_BACKUP_DB_SUCCESS";
	public static final String BS_LOTUS_DOMINO_BACKUP_DB_NOT_LOGGED = "BS_LOTUS_DOMINO_BACKUP_DB_NOT_LOGGED";
	public static final String BS_LOTUS_DOMINO_BACKUP_DB_UNKNOWN_ERROR = "BS_LOTUS_DOMINO_BACKUP_DB_UNKNOWN_ERROR";
	public static final String BS_LOTUS_DOMINO_BACKUP_LOG_START = "BS_LOTUS_DOMINO_BACKUP_LOG_START";
	public static final String BS_LOTUS_DOMINO_COPY_FILE_SUCCESS = "BS_LOTUS_DOMINO_COPY_FILE_SUCCESS";
	public static final String BS_LOTUS_DOMINO_COPY_FILE_UNKNOWN_ERROR = "BS_LOTUS_DOMINO_COPY_FILE_UNKNOWN_ERROR";
	public static final String BS_LOTUS_DOMINO_NOT_IN_ARCHIVED_LOG_MODE = "BS_LOTUS_DOMINO_NOT_IN_ARCHIVED_LOG_MODE";
	public static final String BS_LOTUS_DOMINO_BACKUP_LOG_SUCCESS = "BS_LOTUS_DOMINO_BACKUP_LOG_SUCCESS";
	public static final String BS_LOTUS_DOMINO_BACKUP_LOG_FAILURE = "BS_LOTUS_DOMINO_BACKUP_LOG_FAILURE";
	public static final String BS_LOTUS_DOMINO_BACKUP_INI_START = "BS_LOTUS_DOMINO_BACKUP_INI_START";
	public static final String BS_LOTUS_DOMINO_BACKUP_INI_END = "BS_LOTUS_DOMINO_BACKUP_INI_END";
	public static final String BS_LOTUS_DOMINO_BACKUP_UPDATED_START = "BS_LOTUS_DOMINO_BACKUP_UPDATED_START";
	public static final String BS_LOTUS_DOMINO_BACKUP_UPDATED_END = "BS_LOTUS_DOMINO_BACKUP_UPDATED_END";
	public static final String BS_LOTUS_DOMINO_DELETE_REMOVED_START = "BS_LOTUS_DOMINO_DELETE_REMOVED_START";
	public static final String BS_LOTUS_DOMINO_DELETE_REMOVED_END = "BS_LOTUS_DOMINO_DELETE_REMOVED_END";
	public static final String BS_LOTUS_DOMINO_LOG_REMOVED_FILE = "BS_LOTUS_DOMINO_LOG_REMOVED_FILE";
	// MS Exchange
	public static final String BS_MSEXCHANGE_NOT_ENABLED_DB = "BS_MSEXCHANGE_NOT_ENABLED_DB";
	/**
	 * Unlike the other products, MS Exchange has two not-enabled keys, one ending _DB and one
	 * ending _LOG, rather than a single one.
	 */
	public static final String BS_MSEXCHANGE_NOT_ENABLED_LOG = "BS_MSEXCHANGE_NOT_ENABLED_LOG";
	// System State
	public static final String BS_NO_SYS_STATE_PLATFORM = "BS_NO_SYS_STATE_PLATFORM";
	public static final String BS_SYS_STATE_BACKUP_OUTPUT = "BS_SYS_STATE_BACKUP_OUTPUT";
	public static final String BS_SYS_STATE_BACKUP_START = "BS_SYS_STATE_BACKUP_START";
	public static final String BS_SYS_STATE_BACKUP_END = "BS_SYS_STATE_BACKUP_END";
	//Mail
	public static final String BS_MSEXCHANGE_USING_WORKING_DIR = "BS_MSEXCHANGE_USING_WORKING_DIR";
	//Link
	public static final String BS_SYMBOLIC_LINK_TO_PARENT = "BS_SYMBOLIC_LINK_TO_PARENT";
	public static final String BS_SYMBOLIC_LINK_ALREADY_SELECTED = "BS_SYMBOLIC_LINK_ALREADY_SELECTED";

	//MySQL
	public static final String BS_MYSQL_USING_WORKING_DIR = "BS_MYSQL_USING_WORKING_DIR";
	public static final String BS_MYSQL_NOT_ENABLED = "BS_MYSQL_NOT_ENABLED";
	public static final String BS_MYSQL_NOT_STARTED = "BS_MYSQL_NOT_STARTED";
	public static final String BS_MYSQL_BASEDIR_NOT_FOUND = "BS_MYSQL_BASEDIR_NOT_FOUND";
	public static final String BS_MYSQL_MYSQLDUMP_NOT_FOUND = "BS_MYSQL_MYSQLDUMP_NOT_FOUND";
	public static final String BS_MYSQL_BACKUP_DATABASE_START = "BS_MYSQL_BACKUP_DATABASE_START";
	public static final String BS_MYSQL_BACKUP_DATABASE_END = "BS_MYSQL_BACKUP_DATABASE_END";

	public static final String BS_SKIPPING_EMPTY_NETWORK_DRIVE = "BS_SKIPPING_EMPTY_NETWORK_DRIVE";

	public static final String BS_FILE_REMOVED_AFTER_BACKUP_STARTED = "BS_FILE_REMOVED_AFTER_BACKUP_STARTED";

	/**
	 * These two keys have _SPROCESS_WITH_COUNT counterparts, BS_CHECKSUM_FILE_SPROCESS_WITH_COUNT
	 * and BS_DELTA_FILE_SPROCESS_WITH_COUNT, declared later.
	 */
	public static final String BS_CHECKSUM_FILE_PROCESS_WITH_COUNT = "BS_CHECKSUM_FILE_PROCESS_WITH_COUNT";
	public static final String BS_DELTA_FILE_PROCESS_WITH_COUNT = "BS_DELTA_FILE_PROCESS_WITH_COUNT";

	public static final String NEW_TRIAL_ACCOUNT_EXIST = "NEW_TRIAL_ACCOUNT_EXIST";

	// Restore Manager
	public static final String RESTORE_START = "RESTORE_START";
	public static final String DECRYPT_START = "DECRYPT_START";

	/**
	 * YES, NO, YES_TO_ALL, NO_TO_ALL and CANCEL carry no prefix. CANCEL is a separate key from
	 * UI_B_CANCEL, B_CANCEL, DECRYPT_MGR_CANCEL and RESTORE_MGR_CANCEL, so those five strings
	 * never share an entry.
	 */
	public static final String CONFIRM_DIALOG_TITLE = "CONFIRM_DIALOG_TITLE";
	public static final String CONFIRM_ASK_OVERWRITE = "CONFIRM_ASK_OVERWRITE";
	public static final String CONFIRM_FOUND_DUPLICATE = "CONFIRM_FOUND_DUPLICATE";
	public static final String YES = "YES";
	public static final String NO = "NO";
	public static final String YES_TO_ALL = "YES_TO_ALL";
	public static final String NO_TO_ALL = "NO_TO_ALL";
	public static final String CANCEL = "CANCEL";

	// Decrypt Manager
	public static final String DECRYPT_MGR_TITLE = "DECRYPT_MGR_TITLE";
	/**
	 * Four DECRYPT_MGR_ keys come as a _TITLE key plus a same-named key without the suffix:
	 * TOTAL_TIME, CURRENT_FILE, SAVING_TO and SPEED. The RESTORE_MGR_ _TITLE keys below have no
	 * such same-named partners.
	 */
	public static final String DECRYPT_MGR_RESTORE_FROM = "DECRYPT_MGR_RESTORE_FROM";
	public static final String DECRYPT_MGR_RESTORE_TO = "DECRYPT_MGR_RESTORE_TO";
	public static final String DECRYPT_MGR_DECRYPT_KEY = "DECRYPT_MGR_DECRYPT_KEY";
	public static final String DECRYPT_MGR_SAVE_TO = "DECRYPT_MGR_SAVE_TO";
	public static final String DECRYPT_MGR_TOTAL_TIME_TITLE = "DECRYPT_MGR_TOTAL_TIME_TITLE";
	public static final String DECRYPT_MGR_TOTAL_TIME = "DECRYPT_MGR_TOTAL_TIME";
	public static final String DECRYPT_MGR_CURRENT_FILE_TITLE = "DECRYPT_MGR_CURRENT_FILE_TITLE";
	public static final String DECRYPT_MGR_CURRENT_FILE = "DECRYPT_MGR_CURRENT_FILE";
	public static final String DECRYPT_MGR_SAVING_TO_TITLE = "DECRYPT_MGR_SAVING_TO_TITLE";
	public static final String DECRYPT_MGR_SAVING_TO = "DECRYPT_MGR_SAVING_TO";
	public static final String DECRYPT_MGR_SPEED_TITLE = "DECRYPT_MGR_SPEED_TITLE";
	public static final String DECRYPT_MGR_SPEED = "DECRYPT_MGR_SPEED";
	public static final String DECRYPT_MGR_CANCEL = "DECRYPT_MGR_CANCEL";
	public static final String DECRYPT_MGR_START = "DECRYPT_MGR_START";
	public static final String DECRYPT_MGR_STOP = "DECRYPT_MGR_STOP";
	public static final String DECRYPT_MGR_START_MSG = "DECRYPT_MGR_START_MSG";
	public static final String DECRYPT_MGR_END_MSG = "DECRYPT_MGR_END_MSG";
	public static final String DECRYPT_MGR_STATUS_MSG = "DECRYPT_MGR_STATUS_MSG";
	public static final String DECRYPT_MGR_DECRYPTING = "DECRYPT_MGR_DECRYPTING";
	public static final String DECRYPT_MGR_FILE_DECRYPTED = "DECRYPT_MGR_FILE_DECRYPTED";
	/**
	 * HOUR, MINUTE and SECOND are declared inside the decrypt run but carry no prefix tying them
	 * to it.
	 */
	public static final String HOUR = "HOUR";
	public static final String MINUTE = "MINUTE";
	public static final String SECOND = "SECOND";
	public static final String USER_INTERRUPTED = "USER_INTERRUPTED";

	public static final String DECRYPT_MGR_TOTAL_MSG = "DECRYPT_MGR_TOTAL_MSG";


	// Restore Manager
	public static final String RESTORE_MGR_TITLE = "RESTORE_MGR_TITLE";
	/**
	 * RESTORE_MGR_ keys sit in two runs: this one and the SAVE_LOC to DOWNLOAD_SPEED run just
	 * after it. More are scattered below, such as RESTORE_MGR_ERROR, RESTORE_MGR_TOTAL_SIZE and
	 * RESTORE_MGR_CREATE_DIR.
	 */
	public static final String RESTORE_MGR_RESTORE_TO_TITLE = "RESTORE_MGR_RESTORE_TO_TITLE";
	public static final String RESTORE_MGR_DECRYPT_KEY_TITLE = "RESTORE_MGR_DECRYPT_KEY_TITLE";
	public static final String RESTORE_MGR_TOTAL_TIME_TITLE = "RESTORE_MGR_TOTAL_TIME_TITLE";
	public static final String RESTORE_MGR_CURRENT_TITLE = "RESTORE_MGR_CURRENT_TITLE";
	public static final String RESTORE_MGR_SAVING_TO_TITLE = "RESTORE_MGR_SAVING_TO_TITLE";
	public static final String RESTORE_MGR_SPEED_TITLE = "RESTORE_MGR_SPEED_TITLE";
	public static final String RESTORE_MGR_CANCEL = "RESTORE_MGR_CANCEL";
	public static final String RESTORE_MGR_START = "RESTORE_MGR_START";
	public static final String RESTORE_MGR_STOP = "RESTORE_MGR_STOP";
	public static final String RESTORE_MGR_START_MSG = "RESTORE_MGR_START_MSG";
	public static final String RESTORE_MGR_END_MSG = "RESTORE_MGR_END_MSG";
	public static final String RESTORE_MGR_STATUS_MSG = "RESTORE_MGR_STATUS_MSG";
	public static final String RESTORE_MGR_FILE_DOWNLOADED = "RESTORE_MGR_FILE_DOWNLOADED";
	public static final String RESTORE_MGR_DOWNLOADING = "RESTORE_MGR_DOWNLOADING";

	public static final String RESTORE_MGR_SAVE_LOC = "RESTORE_MGR_SAVE_LOC";
	public static final String RESTORE_MGR_TOTAL_DOWNLOAD = "RESTORE_MGR_TOTAL_DOWNLOAD";
	public static final String RESTORE_MGR_CURRENT_DOWNLOAD = "RESTORE_MGR_CURRENT_DOWNLOAD";
	public static final String RESTORE_MGR_DOWNLOAD_SPEED = "RESTORE_MGR_DOWNLOAD_SPEED";
	/**
	 * DECRYPTOR_INCORRECT_KEY, RESTORER_INCORRECT_KEY, RESTORE_DECRYPTOR_INCORRECT_KEY and
	 * RESTORE_INCORRECT_KEY are four distinct strings. Each resolves on its own, so none stands in
	 * for another.
	 */
	public static final String DECRYPTOR_INCORRECT_KEY = "DECRYPTOR_INCORRECT_KEY";

	/**
	 * The skip keys come in three distinct strings: ONLINE_RESTORE_CMD_SKIP_MSG,
	 * LOCAL_DECRYPT_CMD_SKIP_MSG and RESTORE_LOCAL_DECRYPT_CMD_SKIP_MSG.
	 */
	public static final String ONLINE_RESTORE_CMD_START_MSG = "ONLINE_RESTORE_CMD_START_MSG";
	public static final String ONLINE_RESTORE_CMD_DOWNLOADING_FILELIST_MSG = "ONLINE_RESTORE_CMD_DOWNLOADING_FILELIST_MSG";
	public static final String ONLINE_RESTORE_CMD_END_MSG = "ONLINE_RESTORE_CMD_END_MSG";
	public static final String ONLINE_RESTORE_CMD_SKIP_MSG = "ONLINE_RESTORE_CMD_SKIP_MSG";
	public static final String LOCAL_DECRYPT_CMD_SKIP_MSG = "LOCAL_DECRYPT_CMD_SKIP_MSG";

	public static final String RESTORER_INCORRECT_KEY = "RESTORER_INCORRECT_KEY";
	public static final String RESTORER_LOG_END_FAILED = "RESTORER_LOG_END_FAILED";
	public static final String UNWRITABLE_DIR = "UNWRITABLE_DIR";
	public static final String RESTORE_USER_INTERRUPTED = "RESTORE_USER_INTERRUPTED";

	public static final String RESTORE_DECRYPTOR_INCORRECT_KEY = "RESTORE_DECRYPTOR_INCORRECT_KEY";

	public static final String RESTORE_LOCAL_DECRYPT_CMD_SKIP_MSG = "RESTORE_LOCAL_DECRYPT_CMD_SKIP_MSG";
	public static final String RESTORE_INCORRECT_KEY = "RESTORE_INCORRECT_KEY";

	public static final String DECRYPT_CMD_DOWNLOADING_FILELIST_MSG = "DECRYPT_CMD_DOWNLOADING_FILELIST_MSG";

	public static final String NO_FILE_FOUND_CMD = "NO_FILE_FOUND_CMD";
	/**
	 * These three DECRYPT_ keys match the RESTORE_FULL_FILE, RESTORE_DELTA_FILE and
	 * MERGE_RESTORE_FILE triple below, tail for tail.
	 */
	public static final String DECRYPT_FULL_FILE = "DECRYPT_FULL_FILE";
	public static final String DECRYPT_DELTA_FILE = "DECRYPT_DELTA_FILE";
	public static final String MERGE_DECRYPT_FILE = "MERGE_DECRYPT_FILE";

	public static final String RESTORE_FULL_FILE = "RESTORE_FULL_FILE";
	public static final String RESTORE_DELTA_FILE = "RESTORE_DELTA_FILE";
	public static final String MERGE_RESTORE_FILE = "MERGE_RESTORE_FILE";

	/**
	 * The DB_ prefix here differs from DB_BACKUP_FILE_DOES_NOT_EXIST and from the
	 * BS_DATABASE_BACKUP_ pair further down.
	 */
	public static final String DB_DOWNLOAD_DELTA_INFO_START = "DB_DOWNLOAD_DELTA_INFO_START";
	public static final String DB_DOWNLOAD_DELTA_INFO_END = "DB_DOWNLOAD_DELTA_INFO_END";
	public static final String DB_GENERATE_DELTA_PERCENT = "DB_GENERATE_DELTA_PERCENT";
	public static final String DB_DELTA_GENERATE_SUMMARY = "DB_DELTA_GENERATE_SUMMARY";
	public static final String DB_OVER_DELTA_RATIO = "DB_OVER_DELTA_RATIO";
	public static final String DB_EMIT_APPEND_BLOCK = "DB_EMIT_APPEND_BLOCK";
	public static final String DB_EMIT_USE_BLOCK = "DB_EMIT_USE_BLOCK";

	public static final String BS_DELTA_BLOCK_NOT_ENABLED = "BS_DELTA_BLOCK_NOT_ENABLED";
	public static final String INPUT_ENCRYPT_KEY = "INPUT_ENCRYPT_KEY";
	public static final String CMD_WRONG_PARAMETER = "CMD_WRONG_PARAMETER";

	public static final String BACKUPSET_NOT_FOUND = "BACKUPSET_NOT_FOUND";

	public static final String WRONG_SOURCE_LOCATION = "WRONG_SOURCE_LOCATION";
	public static final String BS_STILL_RUNNING = "BS_STILL_RUNNING";

	//cmd msg
	public static final String RESTORE_ERROR = "RESTORE_ERROR";
	public static final String ONLINE_RESTORE_CMD_SAME_FILE_MSG = "ONLINE_RESTORE_CMD_SAME_FILE_MSG";
	public static final String LOCAL_DECRYPT_CMD_SAME_FILE_MSG = "LOCAL_DECRYPT_CMD_SAME_FILE_MSG";
	public static final String RESTORE_ENCRYPT_SKIP = "RESTORE_ENCRYPT_SKIP";

	/**
	 * SC_ keys continue outside this run, with SC_RETRY_MSG and SC_MISSING declared further down.
	 */
	public static final String SC_SNAPSHOT_START = "SC_SNAPSHOT_START";
	public static final String SC_SNAPSHOT_CREATED = "SC_SNAPSHOT_CREATED";
	public static final String SC_SNAPSHOT_DELETE = "SC_SNAPSHOT_DELETE";
	public static final String SC_PAID_TO_ENABLE = "SC_PAID_TO_ENABLE";
	public static final String SC_VOL_ERROR = "SC_VOL_ERROR";
	public static final String SC_NOT_RUN = "SC_NOT_RUN";
	public static final String SC_OS_NOT_SUPPORT = "SC_OS_NOT_SUPPORT";
	public static final String SC_VOL_INVALID = "SC_VOL_INVALID";
	public static final String SC_NORMAL_RUN = "SC_NORMAL_RUN";
	public static final String SC_WAITING = "SC_WAITING";

	public static final String GET_REMOTE_LIST_ERROR = "GET_REMOTE_LIST_ERROR";

	public static final String UNABLE_LOAD_DLL = "UNABLE_LOAD_DLL";
	/**
	 * The six VSS_E_ keys are spelled in the form of Windows Volume Shadow Copy Service error
	 * names.
	 */
	public static final String VSS_E_BAD_STATE = "VSS_E_BAD_STATE";
	public static final String VSS_E_MAXIMUM_NUMBER_OF_VOLUMES_REACHED = "VSS_E_MAXIMUM_NUMBER_OF_VOLUMES_REACHED";
	public static final String VSS_E_SNAPSHOT_SET_IN_PROGRESS = "VSS_E_SNAPSHOT_SET_IN_PROGRESS";
	public static final String VSS_E_MAXIMUM_NUMBER_OF_SNAPSHOTS_REACHED = "VSS_E_MAXIMUM_NUMBER_OF_SNAPSHOTS_REACHED";
	public static final String VSS_E_VOLUME_IN_USE = "VSS_E_VOLUME_IN_USE";
	public static final String VSS_E_VOLUME_NOT_SUPPORTED = "VSS_E_VOLUME_NOT_SUPPORTED";

	public static final String BS_DELTA_BLOCK_EXCEEDED_MAX_DELTA = "BS_DELTA_BLOCK_EXCEEDED_MAX_DELTA";

	public static final String BS_DELTA_BLOCK_NO_CHECKSUM = "BS_DELTA_BLOCK_NO_CHECKSUM";

	public static final String COMMON_ERROR = "COMMON_ERROR";

	public static final String VERSION = "VERSION";

	public static final String OS_VERSION = "OS_VERSION";

	public static final String SQL_BACKUP_NOT_RUN = "SQL_BACKUP_NOT_RUN";
	public static final String SQL_DATABASE_NOT_FOUND = "SQL_DATABASE_NOT_FOUND";

	public static final String BS_STOP_SUCCESS_WITH_ERROR = "BS_STOP_SUCCESS_WITH_ERROR";
	public static final String BS_STOP_SUCCESS_WITH_WARNING= "BS_STOP_SUCCESS_WITH_WARNING";

	public static final String BS_DELETE_TEMP_FILE = "BS_DELETE_TEMP_FILE";

	/**
	 * Each of these six NOT_FOUND keys has a not-enabled key for the same product earlier in the
	 * class. For MS Exchange that counterpart is split into _DB and _LOG.
	 */
	public static final String BS_MYSQL_NOT_FOUND = "BS_MYSQL_NOT_FOUND";
	public static final String BS_MSSQL_NOT_FOUND = "BS_MSSQL_NOT_FOUND";
	public static final String BS_MSEXCHANGE_NOT_FOUND = "BS_MSEXCHANGE_NOT_FOUND";
	public static final String BS_LOTUS_NOTE_NOT_FOUND = "BS_LOTUS_NOTE_NOT_FOUND";
	public static final String BS_LOTUS_DOMINO_NOT_FOUND = "BS_LOTUS_DOMINO_NOT_FOUND";
	public static final String BS_ORACLE_NOT_FOUND = "BS_ORACLE_NOT_FOUND";

	public static final String SC_RETRY_MSG = "SC_RETRY_MSG";

	public static final String RESTORE_MGR_ERROR = "RESTORE_MGR_ERROR";

	/**
	 * DELTA_CORRUPT and DS_DELTA_CORRUPT, declared a little later, are different strings.
	 */
	public static final String DELTA_INCREMENTAL = "DELTA_INCREMENTAL";
	public static final String DELTA_DIFFERENTIAL = "DELTA_DIFFERENTIAL";

	public static final String DELTA_GEN_DELTA_FILE = "DELTA_GEN_DELTA_FILE";
	public static final String DELTA_CHK_ERROR = "DELTA_CHK_ERROR";
	public static final String DELTA_MERGE = "DELTA_MERGE";
	public static final String DELTA_CORRUPT = "DELTA_CORRUPT";

	public static final String MAIL_SAME_MAIL_MSG = "MAIL_SAME_MAIL_MSG";

	public static final String BS_FPERMIT_SET_PERMISSION = "BS_FPERMIT_SET_PERMISSION";

	/**
	 * Directory and permission counters use mixed spellings as they stand: NEW_DIR and
	 * NEW_DIRECTORY, DELETE_ and DELETED_, UPDATE_ and UPDATED_. Match the exact field name when
	 * looking one up.
	 */
	public static final String BS_NEW_DIR_PROCESS_WITH_COUNT = "BS_NEW_DIR_PROCESS_WITH_COUNT";
	public static final String BS_UPDATED_PERMISSION_PROCESS_WITH_COUNT = "BS_UPDATED_PERMISSION_PROCESS_WITH_COUNT";
	public static final String BS_UPDATE_PERMISSION_TOTAL = "BS_UPDATE_PERMISSION_TOTAL";
	public static final String BS_NEW_DIRECTORY_TOTAL = "BS_NEW_DIRECTORY_TOTAL";
	public static final String BS_DELETE_DIRECTORY_TOTAL = "BS_DELETE_DIRECTORY_TOTAL";
	public static final String BS_DELETED_DIRECTORY_PROCESS_WITH_COUNT = "BS_DELETED_DIRECTORY_PROCESS_WITH_COUNT";

	/**
	 * MAIL_UPDATE_MAIL completes this set further down, beside BS_UPDATE_MAIL_SPROCESS_WITH_COUNT.
	 */
	public static final String MAIL_NEW_MAILBOX = "MAIL_NEW_MAILBOX";
	public static final String MAIL_DELETE_MAILBOX = "MAIL_DELETE_MAILBOX";
	public static final String MAIL_NEW_MAIL = "MAIL_NEW_MAIL";
	public static final String MAIL_DELETE_MAIL = "MAIL_DELETE_MAIL";

	public static final String BS_NEW_MAIL_PROCESS_WITH_COUNT = "BS_NEW_MAIL_PROCESS_WITH_COUNT";
	public static final String BS_DELETED_MAIL_PROCESS_WITH_COUNT = "BS_DELETED_MAIL_PROCESS_WITH_COUNT";
	public static final String BS_MOVED_MAIL_PROCESS_WITH_COUNT = "BS_MOVED_MAIL_PROCESS_WITH_COUNT";
	public static final String BS_PROCESS_NEW_MAIL_ERROR = "BS_PROCESS_NEW_MAIL_ERROR";
	public static final String BS_PROCESS_DELETED_MAIL_ERROR = "BS_PROCESS_DELETED_MAIL_ERROR";
	public static final String BS_PROCESS_MAILBOX_QUOTA_EXCEEDED = "BS_PROCESS_MAILBOX_QUOTA_EXCEEDED";
	public static final String BS_NO_OF_MAILBOX_REMAIN = "BS_NO_OF_MAILBOX_REMAIN";
	public static final String BS_EXIST_MAILBOX = "BS_EXIST_MAILBOX";
	public static final String BS_SAME_PERMISSION_FOUND = "BS_SAME_PERMISSION_FOUND";

	public static final String DS_DELTA_CORRUPT = "DS_DELTA_CORRUPT";

	public static final String BS_SKIP_SEED_LOAD = "BS_SKIP_SEED_LOAD";

	public static final String BS_SKIPPING_EMPTY_REMOVABLE_DRIVE = "BS_SKIPPING_EMPTY_REMOVABLE_DRIVE";

	public static final String BS_EXTRA_LOCAL_UPDATED_FILE_PERMISSION_TOTAL = "BS_EXTRA_LOCAL_UPDATED_FILE_PERMISSION_TOTAL";
	public static final String BS_EXTRA_LOCAL_UPDATED_PERMISSION_PROCESS = "BS_EXTRA_LOCAL_UPDATED_PERMISSION_PROCESS";


	/**
	 * The resource keys mirror the permission keys one for one: process count, total, set,
	 * extra-local total, extra-local process, set failure and same-found. The resource set-failure
	 * key is named BS_FPERMIT_SET_RESOURCE_FAIL, with the FPERMIT prefix.
	 */
	public static final String BS_UPDATED_RESOURCE_PROCESS_WITH_COUNT = "BS_UPDATED_RESOURCE_PROCESS_WITH_COUNT";
	public static final String BS_UPDATE_RESOURCE_TOTAL = "BS_UPDATE_RESOURCE_TOTAL";
	public static final String BS_FRESOURCE_SET_RESOURCE = "BS_FRESOURCE_SET_RESOURCE";
	public static final String BS_EXTRA_LOCAL_UPDATED_FILE_RESOURCE_TOTAL = "BS_EXTRA_LOCAL_UPDATED_FILE_RESOURCE_TOTAL";
	public static final String BS_EXTRA_LOCAL_UPDATED_RESOURCE_PROCESS = "BS_EXTRA_LOCAL_UPDATED_RESOURCE_PROCESS";
	public static final String RESTORE_MGR_DIR_RESTORED = "RESTORE_MGR_DIR_RESTORED";
	public static final String RESTORE_MGR_DIR_RESTORE_PROCESS = "RESTORE_MGR_DIR_RESTORE_PROCESS";
	public static final String BS_FPERMIT_SET_PERMISSION_FAIL = "BS_FPERMIT_SET_PERMISSION_FAIL";
	/**
	 * The UNCHANGED change kind uses the same four forms as the NEW to MOVED keys inside the
	 * BS_EXTRA_LOCAL_BEGIN block.
	 */
	public static final String BS_EXTRA_LOCAL_GOT_UNCHANGED_FILES_LIST = "BS_EXTRA_LOCAL_GOT_UNCHANGED_FILES_LIST";
	public static final String BS_EXTRA_LOCAL_UNCHANGED_FILE_TOTAL = "BS_EXTRA_LOCAL_UNCHANGED_FILE_TOTAL";
	public static final String BS_EXTRA_LOCAL_UNCHANGED_FILE_PROCESS = "BS_EXTRA_LOCAL_UNCHANGED_FILE_PROCESS";
	public static final String BS_EXTRA_LOCAL_PROCESS_UNCHANGED_FILE_ERROR = "BS_EXTRA_LOCAL_PROCESS_UNCHANGED_FILE_ERROR";

	public static final String UI_OFFLINE_BACKUP = "UI_OFFLINE_BACKUP";
	public static final String UI_OFFLINE_BACKUP_PROMPT = "UI_OFFLINE_BACKUP_PROMPT";
	public static final String BS_FPERMIT_SET_RESOURCE_FAIL = "BS_FPERMIT_SET_RESOURCE_FAIL";
	public static final String BS_SAME_RESOURCE_FOUND = "BS_SAME_RESOURCE_FOUND";

	public static final String BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST = "BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_EXIST";
	public static final String BS_COUNT = "BS_COUNT";

	public static final String NO_FILE_SELECTED_BACKUP = "NO_FILE_SELECTED_BACKUP";
	public static final String NO_FILE_UPLOAD = "NO_FILE_UPLOAD";
	public static final String BS_EXTRA_LOCAL_PROCESS_CREATE_DIR = "BS_EXTRA_LOCAL_PROCESS_CREATE_DIR";

	public static final String BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_VALID = "BS_EXTRA_LOCAL_PROCESS_DES_FILE_NOT_VALID";
	/**
	 * B_OK and B_CANCEL are separate strings from UI_B_OK and UI_B_CANCEL.
	 */
	public static final String B_OK = "B_OK";
	public static final String B_CANCEL = "B_CANCEL";

	public static final String PWDREQUEST_INSTRUCTION = "PWDREQUEST_INSTRUCTION";
	public static final String PWDREQUEST_SKIP = "PWDREQUEST_SKIP";
	public static final String BS_SYMBOLIC_LINK_SKIPPED = "BS_SYMBOLIC_LINK_SKIPPED";
	public static final String CLIENT_TYPE_INCORRECT = "CLIENT_TYPE_INCORRECT";

	public static final String PASSWORD_INCORRECT = "PASSWORD_INCORRECT";
	public static final String USER_NOT_EXIST = "USER_NOT_EXIST";
	public static final String USER_SUSPENDED = "USER_SUSPENDED";
	public static final String SKIP_RESTORE_FILE = "SKIP_RESTORE_FILE";
	public static final String EXCHANGE_COPY_DLL = "EXCHANGE_COPY_DLL";
	public static final String EXCHANGE_RUN_32_BIT = "EXCHANGE_RUN_32_BIT";

	public static final String NEW_TRIAL_ACCOUNT_NOT_CREATE = "NEW_TRIAL_ACCOUNT_NOT_CREATE";
	public static final String FREE_TRIAL_NOT_ENABLED = "FREE_TRIAL_NOT_ENABLED";
	public static final String NO_TRIAL_HOME_AVAIL = "NO_TRIAL_HOME_AVAIL";

	/**
	 * Each SPROCESS key here has a same-named key with PROCESS in place of SPROCESS, declared
	 * earlier.
	 */
	public static final String BS_NEW_FILE_SPROCESS_WITH_COUNT = "BS_NEW_FILE_SPROCESS_WITH_COUNT";
	public static final String BS_UPDATED_FILE_SPROCESS_WITH_COUNT = "BS_UPDATED_FILE_SPROCESS_WITH_COUNT";
	public static final String BS_NEW_MAIL_SPROCESS_WITH_COUNT = "BS_NEW_MAIL_SPROCESS_WITH_COUNT";
	public static final String BS_CHECKSUM_FILE_SPROCESS_WITH_COUNT = "BS_CHECKSUM_FILE_SPROCESS_WITH_COUNT";
	public static final String BS_DELTA_FILE_SPROCESS_WITH_COUNT = "BS_DELTA_FILE_SPROCESS_WITH_COUNT";

	public static final String RESTORE_SAME_DIR = "RESTORE_SAME_DIR";

	/**
	 * This is the second run of ORA_ keys, after the block near BS_ORACLE_NOT_ENABLED.
	 */
	public static final String ORA_BACKING_UP_PFILE_1 = "ORA_BACKING_UP_PFILE_1";
	public static final String ORA_BACKING_UP_SPFILE = "ORA_BACKING_UP_SPFILE";
	public static final String ORA_CREATING_DUMP_DIR = "ORA_CREATING_DUMP_DIR";
	public static final String ORA_CANNOT_CREATE_DUMP_DIR = "ORA_CANNOT_CREATE_DUMP_DIR";
	public static final String ORA_CANNOT_CREATE_DUMP_DIR_2 = "ORA_CANNOT_CREATE_DUMP_DIR";
	public static final String ORA_SPFILE_NOT_USED = "ORA_SPFILE_NOT_USED";
	public static final String ORA_VERSION_NOT_SUPPORTED = "ORA_VERSION_NOT_SUPPORTED";

	public static final String SC_MISSING = "SC_MISSING";
	public static final String RESTORE_MGR_TOTAL_SIZE = "RESTORE_MGR_TOTAL_SIZE";
	public static final String RESTORE_MGR_TOTAL_NO = "RESTORE_MGR_TOTAL_NO";
	public static final String BS_ERROR_CREATE_MACFILE =  "BS_ERROR_CREATE_MACFILE";

	public static final String RESTORE_MGR_CREATE_DIR = "RESTORE_MGR_CREATE_DIR";

	public static final String SQL_BACKUP_MASTER_RUN_AS_FULL = "SQL_BACKUP_MASTER_RUN_AS_FULL";
	public static final String	 DB_BACKUP_FILE_DOES_NOT_EXIST = "DB_BACKUP_FILE_DOES_NOT_EXIST";

	/**
	 * BS_DATABASE_BACKUP_START and BS_DATABASE_BACKUP_END form a start and end pair with no
	 * product name in the key.
	 */
	public static final String BS_DATABASE_BACKUP_START = "BS_DATABASE_BACKUP_START";
	public static final String BS_DATABASE_BACKUP_END = "BS_DATABASE_BACKUP_END";
	public static final String BS_SYS_STATE_BACKUP_INTERNAL_ERROR_OUTPUT = "BS_SYS_STATE_BACKUP_INTERNAL_ERROR_OUTPUT";

	/**
	 * These three keys spell UPDATE rather than UPDATED. BS_UPDATE_MAIL_SPROCESS_WITH_COUNT is the
	 * only SPROCESS key with no plain PROCESS_WITH_COUNT partner.
	 */
	public static final String BS_UPDATE_MAIL_SPROCESS_WITH_COUNT = "BS_UPDATE_MAIL_SPROCESS_WITH_COUNT";
	public static final String MAIL_UPDATE_MAIL = "MAIL_UPDATE_MAIL";
	public static final String BS_PROCESS_UPDATE_MAIL_ERROR = "BS_PROCESS_UPDATE_MAIL_ERROR";



	/**
	 * Calls the no-argument LanguageBundle constructor and sets nothing else, since the class
	 * declares no instance fields.
	 */
	public ObcRes()
	{
		super();
	}

	/**
	 * Passes the given java.util.Locale straight to the LanguageBundle constructor that takes a
	 * Locale. Any handling of a null locale is left to that constructor.
	 */
	public ObcRes(Locale locale)
	{
		super(locale);
	}

	/**
	 * Passes the language string unchanged to the LanguageBundle constructor that takes a String.
	 * This is the third way in, next to the no-argument and Locale forms.
	 */
	public ObcRes(String language)
	{
		super(language);
	}
}
