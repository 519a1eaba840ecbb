package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * How long a set's deleted files are kept (RetentionPanel writing the set's BackupOptions), and
 * how long an Oracle set's archived logs are (ArchivedLogDeletionPanel, -1: never deleted).
 */
class RetentionRulesTest {

    @Test
    void theKeptDaysOrJobsAndThePolicyModeGoToTheSet(@TempDir File dir) throws Exception {
        BackupSet set = new BackupSet(new AppContext(dir.getPath(), dir.getPath()));
        set.getBackupOptions().setMode("JOBS");
        set.getBackupOptions().setCount(30);
        RetentionPanel panel = new RetentionPanel(set);
        BackupOptions kept = set.getBackupOptions();
        // The panel shows the set's count on opening, and the mode read back is the set's own.
        assertEquals("30 JOBS", panel.countCombo.getSelectedItem() + " " + kept.getMode());

        // an emptied count is 1; one that is no int puts the count kept back
        panel.countCombo.setSelectedItem("");
        assertEquals(1, kept.getCount());
        panel.countCombo.setSelectedItem("14");
        // 99999999999 is beyond the int maximum of 2,147,483,647, so the count stays 14 and the
        // combo shows 14 again.
        panel.countCombo.setSelectedItem("99999999999");
        assertEquals("14 14", kept.getCount() + " " + panel.countCombo.getSelectedItem());
        // Index 0 of the mode combo is DAYS.
        panel.modeCombo.setSelectedIndex(0);
        assertEquals("DAYS", kept.getMode());

        // the customized policy, then back to the simple one
        panel.advancedRadio.setSelected(true);
        panel.overlapCheckBox.setSelected(true);
        assertEquals("CUSTOMIZE true", kept.getMode() + " " + ((RetentionRule) kept.getRetentionRules().get(0)).isOverlap());
        // Back on the simple policy, the mode DAYS and count 14 set before the custom one return.
        panel.retentionRadio.setSelected(true);
        assertEquals("DAYS 14", kept.getMode() + " " + kept.getCount());
    }

    @Test
    void archivedLogsAreKeptTheDaysGivenOrForEver(@TempDir File dir) throws Exception {
        BackupSet set = new BackupSet(new AppContext(dir.getPath(), dir.getPath()));
        set.setTimeoutSeconds(-1);
        ArchivedLogDeletionPanel panel = new ArchivedLogDeletionPanel(set);
        assertEquals(true, panel.doNotDeleteBox.isSelected());
        // Unticking on a set at -1 gives 60 days. An emptied day count stores 0, not the 1 the
        // retention count takes.
        panel.doNotDeleteBox.setSelected(false);
        assertEquals(60, set.getTimeoutSeconds());
        panel.daysCombo.setSelectedItem("21");
        assertEquals(21, set.getTimeoutSeconds());
        panel.daysCombo.setSelectedItem("");
        assertEquals(0, set.getTimeoutSeconds());
        panel.doNotDeleteBox.setSelected(true);
        // Ticking it again stores -1 and disables the day count.
        assertEquals(-1, set.getTimeoutSeconds());
        assertEquals(false, panel.daysCombo.isEnabled());
    }
}
