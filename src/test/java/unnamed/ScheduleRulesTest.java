/*
 * Covers two parts of scheduling: which day of a month a WeekdayRule with a NodeSet names, and
 * which entries the schedule dialog refuses or saves. NodeSet takes a zero-based month and a year,
 * and findNode takes a kind of day and its position. The dialog test drives the editor's fields
 * directly, then presses OK either on the event thread and waits, or from a later task while it
 * polls for the MessageDialog of a refusal, whose text it returns.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.util.Calendar;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * When a schedule runs: the day a monthly rule names (WeekdayRule, NodeSet), and what the schedule
 * dialog lets through (ScheduleDialog).
 */
class ScheduleRulesTest {

    @Test
    void aMonthlyRuleNamesTheDayOfItsMonth() {
        // A default rule is enough here; the day comes from the kind and position passed to
        // findNode.
        WeekdayRule rule = new WeekdayRule();
        // February 2024 (month 1) starts on a Thursday and has 29 days; June 2024 on a Saturday
        assertEquals(23, new NodeSet(rule, 1, 2024).findNode("Friday", "Last").getDay());
        // "Day" with "Last" is the month's last day, so month 1 of that year gives 29.
        assertEquals(29, new NodeSet(rule, 1, 2024).findNode("Day", "Last").getDay());
        // Month 5 starts on a Saturday, so days 1 and 2 are the weekend and 3 is the first
        // weekday.
        assertEquals(3, new NodeSet(rule, 5, 2024).findNode("Weekday", "First").getDay());
        // The second weekend day is Sunday the 2nd.
        assertEquals(2, new NodeSet(rule, 5, 2024).findNode("Weekend", "Second").getDay());
        // Mondays fall on the 3rd, 10th, 17th and 24th, so the fourth is 24.
        assertEquals(24, new NodeSet(rule, 5, 2024).findNode("Monday", "Fourth").getDay());
        // Month 5 has 30 days and ends on a Sunday, so the last weekday is Friday the 28th.
        assertEquals(28, new NodeSet(rule, 5, 2024).findNode("Weekday", "Last").getDay());

        // this month's label on the day the rule names: by weekday, by number, or the last (32)
        Calendar now = Calendar.getInstance();
        // The test uses the current month's real length, since getDayMark works on the month it
        // runs in.
        int last = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] m = new String[12];
        for (int i = 0; i < 12; i++) m[i] = "m" + (i + 1);
        String label = "m" + (now.get(Calendar.MONTH) + 1);
        // The rule names the last day; its twelve labels are m1 to m12, so the mark for this month
        // is its own label.
        rule = new WeekdayRule("0", "Last", "Day", m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], m[9], m[10], m[11]);
        // The named day gets the label and the day before gets an empty mark, so the joined text
        // is the label and a comma.
        assertEquals(label + ",", rule.getDayMark(last) + "," + rule.getDayMark(last - 1));
        // Type 32 also means the last day, so the marks come out as before.
        rule.setType(32);
        assertEquals(label + ",", rule.getDayMark(last) + "," + rule.getDayMark(last - 1));
        // Type 15 names day 15 by number: the label goes on the 15th and nothing on the 16th.
        rule.setType(15);
        assertEquals(label + ",", rule.getDayMark(15) + "," + rule.getDayMark(16));
    }

    @Test
    void theDialogRefusesAWeekWithNoDayAndADateGoneBy(@TempDir File dir) throws Exception {
        // The dialog and its message windows need a screen; in headless runs the test is skipped,
        // not failed.
        assumeTrue(!GraphicsEnvironment.isHeadless(), "needs a display");
        final BackupSet set = new BackupSet(new AppContext(dir.getPath(), dir.getPath()));
        set.setName("Docs");
        final ScheduleList list = new ScheduleList(set);
        final BackupScheduleDialog dialog = new BackupScheduleDialog((Frame) null, list, "Docs", null);
        final BaseSettingPanel editor = dialog.editPanel;
        editor.nameField.setText("Weekly");
        // Index 1 is the weekly type, since the saved schedule appears among the set's weekly
        // schedules.
        editor.typeCombo.setSelectedIndex(1);
        assertEquals("Please select at least one backup day", refusal(dialog));
        // Box 6 selected means the saved schedule reports hasDay(6).
        editor.dayBoxes[6].setSelected(true);
        save(dialog);
        assertEquals(1, set.getWeeklySchedules().size());
        assertEquals(true, ((DatabaseSchedule) set.getWeeklySchedules().get(0)).hasDay(6));

        int year = Calendar.getInstance().get(Calendar.YEAR);
        editor.nameField.setText("Once");
        // Index 3 is the one-off type whose date is checked; a past year gets "Invalid date".
        editor.typeCombo.setSelectedIndex(3);
        editor.yearField.setText(Integer.toString(year - 1));
        assertEquals("Invalid date", refusal(dialog));
        editor.yearField.setText(Integer.toString(year + 1));
        // The month and day combos are read as index plus one (indexes 2 and 4 give 3 and 5),
        // while the hour combo's index 7 is taken as hour 7, as the check below shows.
        editor.monthCombo.setSelectedIndex(2);
        editor.dayCombo.setSelectedIndex(4);
        editor.hourCombo.setSelectedIndex(7);
        save(dialog);
        BackupSetConfig once = (BackupSetConfig) set.getCustomSchedules().get(0);
        assertEquals((year + 1) + "-3-5 7", once.getTarget() + " " + once.getSchedule().getHour());
    }

    private static void save(final ScheduleDialog dialog) throws Exception {
        // invokeAndWait runs onOk on the event thread and returns only after it finishes, so the
        // schedule list is up to date on the next line.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { dialog.onOk(); } });
    }

    /** OK pressed on the dialog: the message it refuses with, closed. */
    private static String refusal(final ScheduleDialog dialog) throws Exception {
        // invokeLater leaves this thread free to look for the message window while onOk runs on
        // the event thread.
        SwingUtilities.invokeLater(new Runnable() { public void run() { dialog.onOk(); } });
        // Polls for up to 200 times 100 ms, about 20 seconds; if no message window shows in that
        // time the result is null and the equality check fails.
        for (int i = 0; i < 200; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++)
                if (windows[j] instanceof MessageDialog && windows[j].isShowing()) {
                    final MessageDialog message = (MessageDialog) windows[j];
                    String text = message.messageArea.getText();
                    // The OK click happens on the event thread, and the message text was read
                    // before it, so the window is closed before the next step.
                    SwingUtilities.invokeAndWait(new Runnable() { public void run() { message.okButton.doClick(); } });
                    return text;
                }
            Thread.sleep(100);
        }
        return null;
    }
}
