/*
 * Gives named getters and setters over the key-value store of ConfigFile, one fixed key per
 * setting: login id and password, language, server host and protocol, HTTP, HTTPS and SOCKS
 * proxies, and proxy login. Per-set values use keys built from a prefix and the backup set id.
 * Backup set settings are packed into one comma-joined string, and offline alerts are stored as Y
 * or N.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

public class PropertyConfigFile extends ConfigFile {
	public PropertyConfigFile(File f) {
		super(f);
	}

	public final String getId() {
		return getValue("ID");
	}

	public final void setId(String id) {
		setValue("ID", id);
	}

	public final String getPassword() {
		return getValue("PWD");
	}

	public final void setPassword(String password) {
		setValue("PWD", password);
	}

	public final String getLanguage() {
		return getValue("LANG");
	}

	public final void setLanguage(String language) {
		setValue("LANG", language);
	}

	public final String getHost() {
		return getValue("HOST");
	}

	public final void setHost(String host) {
		setValue("HOST", host);
	}

	public final String getProtocol() {
		return getValue("PROTOCOL");
	}

	public final void setProtocol(String protocol) {
		setValue("PROTOCOL", protocol);
	}

	public final String getHttpProxyHost() {
		return getValue("http.proxyHost");
	}

	public final void setHttpProxyHost(String host) {
		setValue("http.proxyHost", host);
	}

	public final String getHttpProxyPort() {
		return getValue("http.proxyPort");
	}

	public final void setHttpProxyPort(String port) {
		setValue("http.proxyPort", port);
	}

	public final String getHttpsProxyHost() {
		return getValue("https.proxyHost");
	}

	public final void setHttpsProxyHost(String host) {
		setValue("https.proxyHost", host);
	}

	public final String getHttpsProxyPort() {
		return getValue("https.proxyPort");
	}

	public final void setHttpsProxyPort(String port) {
		setValue("https.proxyPort", port);
	}

	public final String getSocks4Host() {
		return getValue("SOCK4_HOST");
	}

	public final void setSocks4Host(String host) {
		setValue("SOCK4_HOST", host);
	}

	public final String getSocks4Port() {
		return getValue("SOCK4_PORT");
	}

	public final void setSocks4Port(String port) {
		setValue("SOCK4_PORT", port);
	}

	public final String getSocks5Host() {
		return getValue("SOCK5_HOST");
	}

	public final void setSocks5Host(String host) {
		setValue("SOCK5_HOST", host);
	}

	public final String getSocks5Port() {
		return getValue("SOCK5_PORT");
	}

	public final void setSocks5Port(String port) {
		setValue("SOCK5_PORT", port);
	}

	public final String getProxyUsername() {
		return getValue("PROXY_USERNAME");
	}

	public final void setProxyUsername(String userName) {
		setValue("PROXY_USERNAME", userName);
	}

	public final String getProxyPassword() {
		return getValue("PROXY_PASSWORD");
	}

	public final void setProxyPassword(String password) {
		setValue("PROXY_PASSWORD", password);
	}

	public final void setBackupSetting(String backupSetId, BackupSetInfo setting) {
		// Stored as recurse, destination, option and password joined by commas; a null setting
		// passes null to setValue for the key.
		String key = "BSET-" + backupSetId;
		if (setting == null) {
			setValue(key, null);
		} else {
			setValue(key, setting.getRecurse() + "," + setting.getDestination() + "," + setting.getOption() + "," + setting.getPassword());
		}
	}

	public final BackupSetInfo getBackupSetting(String backupSetId) {
		String value = getValue("BSET-" + backupSetId);
		if (value == null) {
			return null;
		}
		// four comma-separated fields; the last one takes the rest of the value

		int f = value.indexOf(",");
		int s = value.indexOf(",", f + 1);
		int t = value.indexOf(",", s + 1);
		// Fewer than three commas gives null. For example, "Y,/restore,opt,pw,x" splits at indexes
		// 1, 10 and 14 into recurse "Y", destination "/restore", option "opt" and password "pw,x";
		// a comma inside one of the first three fields would shift them.
		if (f == -1 || s == -1 || t == -1) {
			return null;
		}
		String recurse = value.substring(0, f);
		String destination = value.substring(f + 1, s);
		String option = value.substring(s + 1, t);
		String password = value.substring(t + 1);
		// BackupSetInfo takes the fields in the reverse of the stored order: password first,
		// recurse last.
		return new BackupSetInfo(password, destination, option, recurse);
	}

	public synchronized final void save() throws IOException {
		// Synchronized, so two threads on this object do not save at the same time.
		super.save();
	}

	public final String toString() {
		return "Configuration File";
	}

	public final String getSavePassword() {
		return getValue("SAVE_PWD");
	}

	public final void setSavePassword(String password) {
		setValue("SAVE_PWD", password);
	}

	public final boolean isOfflineAlertEnabled(String backupSetId) {
		// The key is the prefix followed directly by the id, with no separator; any value but N or
		// n, including a missing one, counts as enabled.
		String enabled = getValue("ENABLE_OFFLINE_ALERT" + backupSetId);
		if ("N".equalsIgnoreCase(enabled)) {
			return false;
		}
		return true;
	}

	public final void setOfflineAlertEnabled(String backupSetId, boolean enabled) {
		String key = "ENABLE_OFFLINE_ALERT" + backupSetId;
		setValue(key, enabled ? "Y" : "N");
	}

	public final String getLastOraArchivedLogName() {
		return getValue("LAST_ORA_ARCHIVED_LOG_NAME");
	}

	public final void setLastOraArchivedLogName(String archivedLogName) {
		String key = "LAST_ORA_ARCHIVED_LOG_NAME";
		setValue(key, archivedLogName);
	}

	// The names callers give getBackupSetting.
	public final BackupSetInfo findBackupSetInfo(String backupSetId) {
		return getBackupSetting(backupSetId);
	}

	public final BackupSetInfo getBackupSetInfo(String backupSetId) {
		return getBackupSetting(backupSetId);
	}

	// The login as the Exchange run's listener names it.
	public final String getUserName() {
		return getId();
	}

	public final String getUserPassword() {
		return getPassword();
	}
}
