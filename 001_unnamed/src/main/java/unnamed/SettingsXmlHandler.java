/*
 * Fills a BsetRestrictions object from a settings XML file as a SAX parser calls back for each
 * opening tag. startElement switches on the element name. For each known attribute of init,
 * backup-server, crypto, GUI, menu and backup-controller, it calls the matching static setter on
 * the held settings object. Unknown elements and attributes are ignored. No element stack is kept,
 * so a known tag is handled wherever it is nested. Text content and closing tags change nothing.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A handler is tied to one settings object. Parsing a second document with it writes into the same
 * object, and values absent from that document stay as the earlier parse left them.
 */
class SettingsXmlHandler extends DefaultHandler {
    /**
     * Target of every setter call; the handler keeps no other state.
     */
    private final BsetRestrictions settings;

    public SettingsXmlHandler(BsetRestrictions settings) {
        this.settings = settings;
    }

    public final void startElement(String uri, String localName, String name, Attributes attributes) {
        // A parser that is not namespace aware passes an empty local name, so the qualified name
        // is used instead.
        if ("".equals(localName)) {
            localName = name;
        }

        String element = localName;
        // Element names are compared case-sensitively, so GUI must be upper case while the others
        // are lower case.
        if ("init".equals(element)) {
            // A null attribute list is treated as empty. Attributes are matched by qualified name,
            // so a namespace prefix would prevent a match.
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                if ("default-language".equals(attributes.getQName(i))) {
                    String value = attributes.getValue(i);
                    // The language value is stored as given, without checking it against the
                    // per-language hide flags.
                    BsetRestrictions.setDefaultLanguage(settings, value);
                }
            }
        } else if ("backup-server".equals(element)) {
            // Protocol, hostname and port are all stored as raw strings; the port is not parsed or
            // range-checked here.
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                String attribute = attributes.getQName(i);
                if ("protocol".equals(attribute)) {
                    BsetRestrictions.setBackupServerProtocol(settings, attributes.getValue(i));
                } else if ("hostname".equals(attribute)) {
                    BsetRestrictions.setBackupServerHostname(settings, attributes.getValue(i));
                } else if ("port".equals(attribute)) {
                    BsetRestrictions.setBackupServerPort(settings, attributes.getValue(i));
                }
            }
        } else if ("crypto".equals(element)) {
            // crypto carries only the flag for the encrypting key checkbox.
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                if ("hide-encrypting-key-checkbox".equals(attributes.getQName(i))) {
                    // Flags parse strictly: only the exact lowercase string true gives true, so
                    // TRUE, 1 or yes all give false. An attribute that is present with any other
                    // value clears the flag rather than leaving it alone.
                    BsetRestrictions.setHideEncryptingKeyCheckbox(settings, "true".equals(attributes.getValue(i)));
                }
            }
        } else if ("GUI".equals(element)) {
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                String attribute = attributes.getQName(i);
                // Both attribute names drive the same setter. If a tag carries both, the one later
                // in the attribute list wins.
                if ("disable-obm-profile-update".equals(attribute) || "disable-profile-update".equals(attribute)) {
                    BsetRestrictions.setDisableProfileUpdate(settings, "true".equals(attributes.getValue(i)));
                } else if ("disable-logon-domain".equals(attribute)) {
                    BsetRestrictions.setDisableLogonDomain(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-server-url".equals(attribute)) {
                    BsetRestrictions.setHideServerUrl(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-select-language-list".equals(attribute)) {
                    // Hides the whole language list, separately from the per-language flags that
                    // follow.
                    BsetRestrictions.setHideSelectLanguageList(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-en".equals(attribute)) {
                    // One hide flag per language code. Each code has its own setter, and the chain
                    // stops at the first name that matches.
                    BsetRestrictions.setHideLanguageEn(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-ar".equals(attribute)) {
                    BsetRestrictions.setHideLanguageAr(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-cs".equals(attribute)) {
                    BsetRestrictions.setHideLanguageCs(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-da".equals(attribute)) {
                    BsetRestrictions.setHideLanguageDa(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-de".equals(attribute)) {
                    BsetRestrictions.setHideLanguageDe(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-el".equals(attribute)) {
                    BsetRestrictions.setHideLanguageEl(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-es".equals(attribute)) {
                    BsetRestrictions.setHideLanguageEs(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-fi".equals(attribute)) {
                    BsetRestrictions.setHideLanguageFi(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-fr".equals(attribute)) {
                    BsetRestrictions.setHideLanguageFr(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-he".equals(attribute)) {
                    BsetRestrictions.setHideLanguageHe(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-hi".equals(attribute)) {
                    BsetRestrictions.setHideLanguageHi(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-hu".equals(attribute)) {
                    BsetRestrictions.setHideLanguageHu(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-nl".equals(attribute)) {
                    BsetRestrictions.setHideLanguageNl(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-id".equals(attribute)) {
                    BsetRestrictions.setHideLanguageId(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-is".equals(attribute)) {
                    BsetRestrictions.setHideLanguageIs(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-it".equals(attribute)) {
                    BsetRestrictions.setHideLanguageIt(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-ja".equals(attribute)) {
                    BsetRestrictions.setHideLanguageJa(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-ko".equals(attribute)) {
                    BsetRestrictions.setHideLanguageKo(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-lt".equals(attribute)) {
                    BsetRestrictions.setHideLanguageLt(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-ms".equals(attribute)) {
                    BsetRestrictions.setHideLanguageMs(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-no".equals(attribute)) {
                    BsetRestrictions.setHideLanguageNo(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-pl".equals(attribute)) {
                    BsetRestrictions.setHideLanguagePl(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-pt_PT".equals(attribute)) {
                    // Portuguese has two flags, pt_PT and pt_BR, matched only with this exact
                    // case.
                    BsetRestrictions.setHideLanguagePtPT(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-pt_BR".equals(attribute)) {
                    BsetRestrictions.setHideLanguagePtBR(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-ro".equals(attribute)) {
                    BsetRestrictions.setHideLanguageRo(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-ru".equals(attribute)) {
                    BsetRestrictions.setHideLanguageRu(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-sl".equals(attribute)) {
                    BsetRestrictions.setHideLanguageSl(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-sv".equals(attribute)) {
                    BsetRestrictions.setHideLanguageSv(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-th".equals(attribute)) {
                    BsetRestrictions.setHideLanguageTh(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-th_th".equals(attribute)) {
                    // th and th_th are distinct attributes with distinct setters, so setting one
                    // does not touch the other.
                    BsetRestrictions.setHideLanguageThTh(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-tr".equals(attribute)) {
                    BsetRestrictions.setHideLanguageTr(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-uk".equals(attribute)) {
                    BsetRestrictions.setHideLanguageUk(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-vi".equals(attribute)) {
                    BsetRestrictions.setHideLanguageVi(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-zh_tw".equals(attribute)) {
                    // The Chinese codes are written in lowercase, zh_tw and zh_cn, and match only
                    // in that form.
                    BsetRestrictions.setHideLanguageZhTw(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-language-zh_cn".equals(attribute)) {
                    BsetRestrictions.setHideLanguageZhCn(settings, "true".equals(attributes.getValue(i)));
                }
            }
        } else if ("menu".equals(element)) {
            // Menu flags cover new backup set items by type, the remove and start/stop submenus,
            // and the restore, unzip, decrypt, log, help and about entries.
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                String attribute = attributes.getQName(i);
                if ("hide-new-file-backupset-item".equals(attribute)) {
                    BsetRestrictions.setHideNewFileBackupSetItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-new-lotus-backupset-item".equals(attribute)) {
                    BsetRestrictions.setHideNewLotusBackupSetItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-new-ms-exchange-backupset-item".equals(attribute)) {
                    BsetRestrictions.setHideNewMsExchangeBackupSetItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-new-ms-exchange-mail-backupset-item".equals(attribute)) {
                    BsetRestrictions.setHideNewMsExchangeMailBackupSetItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-new-ms-sql-backupset-item".equals(attribute)) {
                    BsetRestrictions.setHideNewMsSqlBackupSetItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-new-mysql-backupset-item".equals(attribute)) {
                    BsetRestrictions.setHideNewMySqlBackupSetItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-new-oracle-backupset-item".equals(attribute)) {
                    BsetRestrictions.setHideNewOracleBackupSetItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-new-system-state-backupset-item".equals(attribute)) {
                    BsetRestrictions.setHideNewSystemStateBackupSetItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-remove-backupset-submenu".equals(attribute)) {
                    BsetRestrictions.setHideRemoveBackupSetSubmenu(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-start-stop-backup-submenu".equals(attribute)) {
                    BsetRestrictions.setHideStartStopBackupSubmenu(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-restore-menu".equals(attribute)) {
                    // The restore menu and the restore files item have separate flags and are set
                    // independently here.
                    BsetRestrictions.setHideRestoreMenu(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-restore-files-item".equals(attribute)) {
                    BsetRestrictions.setHideRestoreFilesItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-unzip-local-copy-item".equals(attribute)) {
                    BsetRestrictions.setHideUnzipLocalCopyItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-decrypt-files-wizard-item".equals(attribute)) {
                    BsetRestrictions.setHideDecryptFilesWizardItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-view-log-item".equals(attribute)) {
                    BsetRestrictions.setHideViewLogItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-help-item".equals(attribute)) {
                    BsetRestrictions.setHideHelpItem(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-about-item".equals(attribute)) {
                    BsetRestrictions.setHideAboutItem(settings, "true".equals(attributes.getValue(i)));
                }
            }
        } else if ("backup-controller".equals(element)) {
            // backup-controller flags, one setter per attribute, parsed the same strict way as
            // above.
            for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
                String attribute = attributes.getQName(i);
                if ("hide-source".equals(attribute)) {
                    BsetRestrictions.setHideSource(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-schedule".equals(attribute)) {
                    BsetRestrictions.setHideSchedule(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-filter".equals(attribute)) {
                    BsetRestrictions.setHideFilter(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-command-line-tool".equals(attribute)) {
                    BsetRestrictions.setHideCommandLineTool(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-setting".equals(attribute)) {
                    BsetRestrictions.setHideSetting(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-encryption".equals(attribute)) {
                    BsetRestrictions.setHideEncryption(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-retention-policy".equals(attribute)) {
                    BsetRestrictions.setHideRetentionPolicy(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-extra-backup".equals(attribute)) {
                    BsetRestrictions.setHideExtraBackup(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-in-file-delta".equals(attribute)) {
                    BsetRestrictions.setHideInFileDelta(settings, "true".equals(attributes.getValue(i)));
                } else if ("hide-local-copy".equals(attribute)) {
                    BsetRestrictions.setHideLocalCopy(settings, "true".equals(attributes.getValue(i)));
                }
            }
        }
    }

    /**
     * Closing tags are ignored; every value comes from the attributes of the opening tag.
     */
    public final void endElement(String uri, String localName, String qName) {
    }
}
