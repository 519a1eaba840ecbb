/*
 * Holds the presets and on/off restrictions read from one XML file: protocol, host, port and
 * language as strings in fields, and each restriction as its attribute name in a set. loadSettings
 * hands the parse to SettingsXmlHandler, which fills this instance through the static setters,
 * each taking the instance as its first argument. The getters then answer from the fields and the
 * set. Until loadSettings runs, and for any attribute the parse never sets on, every restriction
 * reads false and the presets keep their starting values. A getter and its setter meet only
 * through the attribute string, so both must spell it exactly alike.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * The restrictions and presets of custom.xml in the install directory: the backup server and
 * language a new config.sys starts with, and the menu items, backup set tree nodes, languages and
 * profile controls to hide. Each restriction is named by its custom.xml attribute and is on only
 * where the file says "true"; with no custom.xml nothing is hidden.
 */
public class BsetRestrictions
{
    /**
     * Passed as it is to the SAX parser on each loadSettings call.
     */
    private File file;
    /**
     * The presets keep these starting values unless the parse calls the matching setter; for
     * example, a file that gives only a host leaves the protocol at http and the port at 80.
     */
    private String protocol = "http";
    private String host = "";
    private String port = "80";
    /**
     * Language code, "en" until setDefaultLanguage replaces it.
     */
    private String language = "en";
    // The attributes set to "true".
    private HashSet restrictions = new HashSet();

    /**
     * Only stores the file; nothing is opened or read until loadSettings, so a missing or
     * unreadable file first shows up there.
     */
    public BsetRestrictions(File file)
    {
        this.file = file;
    }

    /**
     * Reads custom.xml through SettingsXmlHandler.
     */
    public final void loadSettings() throws IOException, ParserConfigurationException, SAXException
    {
        // A new parser is made on each call. Setup failures surface as
        // ParserConfigurationException or SAXException, bad XML as SAXException, and a missing
        // file as IOException. The set is not cleared first, so a restriction turned on by an
        // earlier load stays on unless its setter is called with false this time.
        SAXParserFactory.newInstance().newSAXParser().parse(file, new SettingsXmlHandler(this));
    }

    /**
     * HashSet ignores a second add and the removal of an absent name, so the last call for an
     * attribute decides: true then false leaves it off, and false then true leaves it on.
     */
    private final void set(String attribute, boolean on)
    {
        if (on)
            restrictions.add(attribute);
        else
            restrictions.remove(attribute);
    }

    /**
     * Exact, case-sensitive match: "hide-language-PT_BR" would not find the stored
     * "hide-language-pt_BR", and the getter would read false.
     */
    private final boolean is(String attribute)
    {
        return restrictions.contains(attribute);
    }

    /**
     * The preset getters return whatever string was stored, unchecked. The port stays text, so a
     * caller that needs a number must parse it and handle a bad value itself.
     */
    public final String getProtocol() { return protocol; }

    public final String getHost() { return host; }

    public final String getPort() { return port; }

    public final String getLanguage() { return language; }

    // Menu items
    public final boolean isNewFileBsetDisabled() { return is("hide-new-file-backupset-item"); }
    /**
     * Each menu getter is true only after its setter below stored the same attribute; for example,
     * setHideNewLotusBackupSetItem(r, true) makes this return true.
     */
    public final boolean isNewLotusBsetDisabled() { return is("hide-new-lotus-backupset-item"); }
    public final boolean isNewExchangeBsetDisabled() { return is("hide-new-ms-exchange-backupset-item"); }
    public final boolean isNewExchangeMailBsetDisabled() { return is("hide-new-ms-exchange-mail-backupset-item"); }
    public final boolean isNewMssqlBsetDisabled() { return is("hide-new-ms-sql-backupset-item"); }
    public final boolean isNewMysqlBsetDisabled() { return is("hide-new-mysql-backupset-item"); }
    public final boolean isNewOracleBsetDisabled() { return is("hide-new-oracle-backupset-item"); }
    public final boolean isNewSystemStateBsetDisabled() { return is("hide-new-system-state-backupset-item"); }
    /**
     * Shares its attribute with isToolBarHidden, so one switch both hides the remove submenu and
     * hides the tree's tool bar.
     */
    public final boolean isDeleteBsetDisabled() { return is("hide-remove-backupset-submenu"); }
    public final boolean isRunBackupDisabled() { return is("hide-start-stop-backup-submenu"); }
    /**
     * Separate from isRestoreFilesDisabled: each reads its own attribute, so turning on
     * hide-restore-menu leaves the files item's answer false.
     */
    public final boolean isRestoreDisabled() { return is("hide-restore-menu"); }
    public final boolean isRestoreFilesDisabled() { return is("hide-restore-files-item"); }
    public final boolean isUnzipDisabled() { return is("hide-unzip-local-copy-item"); }
    public final boolean isDecryptDisabled() { return is("hide-decrypt-files-wizard-item"); }
    public final boolean isLogDisabled() { return is("hide-view-log-item"); }
    public final boolean isHelpDisabled() { return is("hide-help-item"); }
    public final boolean isAboutDisabled() { return is("hide-about-item"); }

    // Nodes of a backup set in the backup set tree
    public final boolean isSourceHidden() { return is("hide-source"); }
    /**
     * The tree node getters follow the same rule; isSourceHidden, just above, shares hide-source
     * with isSelectBackupSourceDisabled.
     */
    public final boolean isScheduleHidden() { return is("hide-schedule"); }
    public final boolean isFilterHidden() { return is("hide-filter"); }
    public final boolean isCmdToolHidden() { return is("hide-command-line-tool"); }
    public final boolean isSettingHidden() { return is("hide-setting"); }
    public final boolean isEncryptHidden() { return is("hide-encryption"); }
    public final boolean isRetentionHidden() { return is("hide-retention-policy"); }
    public final boolean isSqlHidden() { return is("hide-extra-backup"); }
    public final boolean isDeltaHidden() { return is("hide-in-file-delta"); }
    /**
     * Reads hide-local-copy only; hide-unzip-local-copy-item, which isUnzipDisabled checks, does
     * not affect it.
     */
    public final boolean isLCopyHidden() { return is("hide-local-copy"); }
    // Its tool bar holds only the delete button.
    public final boolean isToolBarHidden() { return is("hide-remove-backupset-submenu"); }
    // Selecting the backup source opens the source node.
    public final boolean isSelectBackupSourceDisabled() { return is("hide-source"); }

    // The language list
    public final boolean isEnglishHidden() { return is("hide-language-en"); }
    /**
     * Each language getter checks one hide-language- code. Codes with a region keep their own case
     * (pt_BR and pt_PT upper, th_th, zh_tw and zh_cn lower), and their setters must match them
     * exactly.
     */
    public final boolean isArabicHidden() { return is("hide-language-ar"); }
    public final boolean isCzechHidden() { return is("hide-language-cs"); }
    public final boolean isDanishHidden() { return is("hide-language-da"); }
    public final boolean isGermanHidden() { return is("hide-language-de"); }
    public final boolean isGreekHidden() { return is("hide-language-el"); }
    public final boolean isSpanishHidden() { return is("hide-language-es"); }
    public final boolean isFinnishHidden() { return is("hide-language-fi"); }
    public final boolean isFrenchHidden() { return is("hide-language-fr"); }
    public final boolean isHebrewHidden() { return is("hide-language-he"); }
    public final boolean isHindiHidden() { return is("hide-language-hi"); }
    public final boolean isHungarianHidden() { return is("hide-language-hu"); }
    public final boolean isIndonesianHidden() { return is("hide-language-id"); }
    public final boolean isIcelandicHidden() { return is("hide-language-is"); }
    public final boolean isItalianHidden() { return is("hide-language-it"); }
    public final boolean isJapaneseHidden() { return is("hide-language-ja"); }
    public final boolean isKoreanHidden() { return is("hide-language-ko"); }
    public final boolean isLithuanianHidden() { return is("hide-language-lt"); }
    public final boolean isMalayHidden() { return is("hide-language-ms"); }
    public final boolean isDutchHidden() { return is("hide-language-nl"); }
    public final boolean isNorwegianHidden() { return is("hide-language-no"); }
    public final boolean isPolishHidden() { return is("hide-language-pl"); }
    /**
     * The two Portuguese entries are separate: hiding pt_BR leaves the pt_PT answer false.
     */
    public final boolean isBrazilianPortugueseHidden() { return is("hide-language-pt_BR"); }
    public final boolean isPortuguesePortugalHidden() { return is("hide-language-pt_PT"); }
    public final boolean isRomanianHidden() { return is("hide-language-ro"); }
    public final boolean isRussianHidden() { return is("hide-language-ru"); }
    public final boolean isSlovenianHidden() { return is("hide-language-sl"); }
    public final boolean isSwedishHidden() { return is("hide-language-sv"); }
    public final boolean isThaiHidden() { return is("hide-language-th"); }
    /**
     * th_th and th are separate attributes; hiding one leaves the other shown.
     */
    public final boolean isThaiNativeHidden() { return is("hide-language-th_th"); }
    public final boolean isTurkishHidden() { return is("hide-language-tr"); }
    public final boolean isUkrainianHidden() { return is("hide-language-uk"); }
    public final boolean isVietnameseHidden() { return is("hide-language-vi"); }
    /**
     * zh_tw and zh_cn are likewise independent, each set by its own setter below.
     */
    public final boolean isTraditionalChineseHidden() { return is("hide-language-zh_tw"); }
    public final boolean isSimplifiedChineseHidden() { return is("hide-language-zh_cn"); }

    // Encryption and profile
    public final boolean isKeyMaskDisabled() { return is("hide-encrypting-key-checkbox"); }
    /**
     * Read from the same set; for example, setDisableProfileUpdate(r, true) makes isReadOnly
     * return true and leaves this getter unchanged.
     */
    public final boolean isServerHidden() { return is("hide-server-url"); }
    public final boolean isReadOnly() { return is("disable-profile-update"); }

    // Set by SettingsXmlHandler, one for each attribute of custom.xml.
    static final void setDefaultLanguage(BsetRestrictions r, String value) { r.language = value; }
    /**
     * The preset setters overwrite the field with the value as given, unchecked, so the last call
     * wins. A null would be stored and handed back by the getter.
     */
    static final void setBackupServerProtocol(BsetRestrictions r, String value) { r.protocol = value; }
    static final void setBackupServerHostname(BsetRestrictions r, String value) { r.host = value; }
    static final void setBackupServerPort(BsetRestrictions r, String value) { r.port = value; }
    /**
     * The flag setters store or drop their attribute through set. Each string here is the one the
     * matching getter above looks up.
     */
    static final void setHideEncryptingKeyCheckbox(BsetRestrictions r, boolean on) { r.set("hide-encrypting-key-checkbox", on); }
    static final void setDisableProfileUpdate(BsetRestrictions r, boolean on) { r.set("disable-profile-update", on); }
    static final void setDisableLogonDomain(BsetRestrictions r, boolean on) { r.set("disable-logon-domain", on); }
    static final void setHideServerUrl(BsetRestrictions r, boolean on) { r.set("hide-server-url", on); }
    static final void setHideSelectLanguageList(BsetRestrictions r, boolean on) { r.set("hide-select-language-list", on); }
    /**
     * The language setters pass the same hide-language- strings as the getters; changing the case
     * of a code on one side only would silently break the pair.
     */
    static final void setHideLanguageEn(BsetRestrictions r, boolean on) { r.set("hide-language-en", on); }
    static final void setHideLanguageAr(BsetRestrictions r, boolean on) { r.set("hide-language-ar", on); }
    static final void setHideLanguageCs(BsetRestrictions r, boolean on) { r.set("hide-language-cs", on); }
    static final void setHideLanguageDa(BsetRestrictions r, boolean on) { r.set("hide-language-da", on); }
    static final void setHideLanguageDe(BsetRestrictions r, boolean on) { r.set("hide-language-de", on); }
    static final void setHideLanguageEl(BsetRestrictions r, boolean on) { r.set("hide-language-el", on); }
    static final void setHideLanguageEs(BsetRestrictions r, boolean on) { r.set("hide-language-es", on); }
    static final void setHideLanguageFi(BsetRestrictions r, boolean on) { r.set("hide-language-fi", on); }
    static final void setHideLanguageFr(BsetRestrictions r, boolean on) { r.set("hide-language-fr", on); }
    static final void setHideLanguageHe(BsetRestrictions r, boolean on) { r.set("hide-language-he", on); }
    static final void setHideLanguageHi(BsetRestrictions r, boolean on) { r.set("hide-language-hi", on); }
    static final void setHideLanguageHu(BsetRestrictions r, boolean on) { r.set("hide-language-hu", on); }
    static final void setHideLanguageNl(BsetRestrictions r, boolean on) { r.set("hide-language-nl", on); }
    static final void setHideLanguageId(BsetRestrictions r, boolean on) { r.set("hide-language-id", on); }
    static final void setHideLanguageIs(BsetRestrictions r, boolean on) { r.set("hide-language-is", on); }
    static final void setHideLanguageIt(BsetRestrictions r, boolean on) { r.set("hide-language-it", on); }
    static final void setHideLanguageJa(BsetRestrictions r, boolean on) { r.set("hide-language-ja", on); }
    static final void setHideLanguageKo(BsetRestrictions r, boolean on) { r.set("hide-language-ko", on); }
    static final void setHideLanguageLt(BsetRestrictions r, boolean on) { r.set("hide-language-lt", on); }
    static final void setHideLanguageMs(BsetRestrictions r, boolean on) { r.set("hide-language-ms", on); }
    static final void setHideLanguageNo(BsetRestrictions r, boolean on) { r.set("hide-language-no", on); }
    static final void setHideLanguagePl(BsetRestrictions r, boolean on) { r.set("hide-language-pl", on); }
    /**
     * The order of pt_PT and pt_BR here differs from the getters above. Order does not matter,
     * only the strings.
     */
    static final void setHideLanguagePtPT(BsetRestrictions r, boolean on) { r.set("hide-language-pt_PT", on); }
    static final void setHideLanguagePtBR(BsetRestrictions r, boolean on) { r.set("hide-language-pt_BR", on); }
    static final void setHideLanguageRo(BsetRestrictions r, boolean on) { r.set("hide-language-ro", on); }
    static final void setHideLanguageRu(BsetRestrictions r, boolean on) { r.set("hide-language-ru", on); }
    static final void setHideLanguageSl(BsetRestrictions r, boolean on) { r.set("hide-language-sl", on); }
    static final void setHideLanguageSv(BsetRestrictions r, boolean on) { r.set("hide-language-sv", on); }
    static final void setHideLanguageTh(BsetRestrictions r, boolean on) { r.set("hide-language-th", on); }
    static final void setHideLanguageThTh(BsetRestrictions r, boolean on) { r.set("hide-language-th_th", on); }
    static final void setHideLanguageTr(BsetRestrictions r, boolean on) { r.set("hide-language-tr", on); }
    static final void setHideLanguageUk(BsetRestrictions r, boolean on) { r.set("hide-language-uk", on); }
    static final void setHideLanguageVi(BsetRestrictions r, boolean on) { r.set("hide-language-vi", on); }
    static final void setHideLanguageZhTw(BsetRestrictions r, boolean on) { r.set("hide-language-zh_tw", on); }
    static final void setHideLanguageZhCn(BsetRestrictions r, boolean on) { r.set("hide-language-zh_cn", on); }
    /**
     * The menu item setters: each one controls exactly the menu getter that reads the same string.
     */
    static final void setHideNewFileBackupSetItem(BsetRestrictions r, boolean on) { r.set("hide-new-file-backupset-item", on); }
    static final void setHideNewLotusBackupSetItem(BsetRestrictions r, boolean on) { r.set("hide-new-lotus-backupset-item", on); }
    static final void setHideNewMsExchangeBackupSetItem(BsetRestrictions r, boolean on) { r.set("hide-new-ms-exchange-backupset-item", on); }
    static final void setHideNewMsExchangeMailBackupSetItem(BsetRestrictions r, boolean on) { r.set("hide-new-ms-exchange-mail-backupset-item", on); }
    static final void setHideNewMsSqlBackupSetItem(BsetRestrictions r, boolean on) { r.set("hide-new-ms-sql-backupset-item", on); }
    static final void setHideNewMySqlBackupSetItem(BsetRestrictions r, boolean on) { r.set("hide-new-mysql-backupset-item", on); }
    static final void setHideNewOracleBackupSetItem(BsetRestrictions r, boolean on) { r.set("hide-new-oracle-backupset-item", on); }
    static final void setHideNewSystemStateBackupSetItem(BsetRestrictions r, boolean on) { r.set("hide-new-system-state-backupset-item", on); }
    /**
     * Turns on both isDeleteBsetDisabled and isToolBarHidden.
     */
    static final void setHideRemoveBackupSetSubmenu(BsetRestrictions r, boolean on) { r.set("hide-remove-backupset-submenu", on); }
    static final void setHideStartStopBackupSubmenu(BsetRestrictions r, boolean on) { r.set("hide-start-stop-backup-submenu", on); }
    /**
     * Affects only isRestoreDisabled; the restore files item has its own setter next.
     */
    static final void setHideRestoreMenu(BsetRestrictions r, boolean on) { r.set("hide-restore-menu", on); }
    static final void setHideRestoreFilesItem(BsetRestrictions r, boolean on) { r.set("hide-restore-files-item", on); }
    static final void setHideUnzipLocalCopyItem(BsetRestrictions r, boolean on) { r.set("hide-unzip-local-copy-item", on); }
    static final void setHideDecryptFilesWizardItem(BsetRestrictions r, boolean on) { r.set("hide-decrypt-files-wizard-item", on); }
    static final void setHideViewLogItem(BsetRestrictions r, boolean on) { r.set("hide-view-log-item", on); }
    static final void setHideHelpItem(BsetRestrictions r, boolean on) { r.set("hide-help-item", on); }
    static final void setHideAboutItem(BsetRestrictions r, boolean on) { r.set("hide-about-item", on); }
    /**
     * Turns on both isSourceHidden and isSelectBackupSourceDisabled.
     */
    static final void setHideSource(BsetRestrictions r, boolean on) { r.set("hide-source", on); }
    static final void setHideSchedule(BsetRestrictions r, boolean on) { r.set("hide-schedule", on); }
    static final void setHideFilter(BsetRestrictions r, boolean on) { r.set("hide-filter", on); }
    static final void setHideCommandLineTool(BsetRestrictions r, boolean on) { r.set("hide-command-line-tool", on); }
    static final void setHideSetting(BsetRestrictions r, boolean on) { r.set("hide-setting", on); }
    static final void setHideEncryption(BsetRestrictions r, boolean on) { r.set("hide-encryption", on); }
    static final void setHideRetentionPolicy(BsetRestrictions r, boolean on) { r.set("hide-retention-policy", on); }
    static final void setHideExtraBackup(BsetRestrictions r, boolean on) { r.set("hide-extra-backup", on); }
    static final void setHideInFileDelta(BsetRestrictions r, boolean on) { r.set("hide-in-file-delta", on); }
    /**
     * Its attribute is read only by isLCopyHidden.
     */
    static final void setHideLocalCopy(BsetRestrictions r, boolean on) { r.set("hide-local-copy", on); }
}
