/*
 * Gets the MAPIExMessageBackupManager instance; getManager makes the same call under another name.
 */
package unnamed;

import com.ixdaria.afc.microsoft.MAPIExMessageBackupManager;
import com.ixdaria.afc.microsoft.MSExMessageExpt;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeFailLoadNativeDll;
import com.ixdaria.afc.microsoft.MSExMessageExpt$ExchangeNotInstalled;
import com.ixdaria.afc.microsoft.MSExMessageExpt$UnableToLoadLibrary;

public class MAPIManagerFactory {

    public static final MAPIExMessageBackupManager getExchangeBackupManager() throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary {
        try {
            return MAPIExMessageBackupManager.getInstance();
        } catch (MSExMessageExpt$ExchangeFailLoadNativeDll e) {
            // A native DLL load failure becomes a plain MSExMessageExpt carrying the
            // EXCHANGE_RUN_32_BIT resource message, while not-installed and library errors pass
            // through unchanged.
            throw new MSExMessageExpt(AppContext.getResources().getMessage("EXCHANGE_RUN_32_BIT"));
        }
    }

    public static final MAPIExMessageBackupManager getManager() throws MSExMessageExpt, MSExMessageExpt$ExchangeNotInstalled, MSExMessageExpt$UnableToLoadLibrary {
        return getExchangeBackupManager();
    }

}
