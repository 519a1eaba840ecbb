/*
 * Adds or edits a backup schedule through an editor panel that each subclass supplies from
 * createEditor. Every constructor calls initialize, and the edit constructors then call
 * initializeForEdit to load the existing schedule and retitle the dialog. onOk checks the panel's
 * input and builds a new schedule object of the class matching the chosen type. It fills that
 * object through copySettings and hands it to the schedule list as an addition or, when editing,
 * as an update.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Calendar;

public abstract class ScheduleDialog extends BaseDialog
{
   protected BaseSettingPanel editPanel = null;
   protected ScheduleList scheduleList = null;
   protected String scheduleName = "";
   protected BaseSetting schedule = null;
   
   /**
    * The handler is put into the context before createEditor, so the editor is created with it.
    * createEditor runs during the superclass constructor, before a subclass's own field
    * initializers.
    */
   protected final void initialize(ScheduleList scheduleList, String scheduleName)
   {
      this.scheduleList = scheduleList;
      this.scheduleName = scheduleName;
      setTitle(UIRes.INSTANCE.format("T_ADD", UIRes.INSTANCE.getString("T_SCHEDULE")));

      EditorContext context = new EditorContext();
      context.setHandler(new ScheduleDialogHandler(this));

      editPanel = createEditor(context);
      addCenterPanel(editPanel);
   }
   
   /**
    * Needs the editor created by initialize, so it must run after it; the title uses the
    * schedule's text.
    */
   protected final void initializeForEdit(BaseSetting schedule)
   {
      this.schedule = schedule;
      setTitle(UIRes.INSTANCE.format("T_PROPERTIES", schedule.getText()));

      editPanel.loadSetting(schedule);
   }
   
   public ScheduleDialog(Frame frame, ScheduleList scheduleList, String scheduleName)
   {
      super(frame);
      initialize(scheduleList, scheduleName);
   }
   
   public ScheduleDialog(Dialog dialog, ScheduleList scheduleList, String scheduleName)
   {
      super(dialog);
      initialize(scheduleList, scheduleName);
   }
   
   public ScheduleDialog(Frame frame, ScheduleList scheduleList, String scheduleName, BaseSetting schedule)
   {
      this(frame, scheduleList, scheduleName);
      initializeForEdit(schedule);
   }
   
   public ScheduleDialog(Dialog dialog, ScheduleList scheduleList, String scheduleName, BaseSetting schedule)
   {
      this(dialog, scheduleList, scheduleName);
      initializeForEdit(schedule);
   }
   
   protected abstract BaseSettingPanel createEditor(EditorContext context);
   
   // clear the name field while packing and restore it afterwards
   public final void pack()
   {
      // Packing with an empty name keeps the dialog size independent of the name's length; the
      // saved text is put back after super.pack.
      String name = "";
      
      if(editPanel != null)
      {
         name = editPanel.getNameText();
         editPanel.setNameText("");
      }
      
      super.pack();
      editPanel.setNameText(name);
   }
   
   protected final void onOk()
   {
      // The buttons stay disabled until a check fails or the dialog closes. Every early return
      // below re-enables them, and any new check must do the same.
      setButtonsEnabled(false);

      // first, some integrity checks
      String scheduleType = editPanel.getScheduleType();

      // A weekly schedule needs at least one day ticked.
      if("WEEKLY".equals(scheduleType))
      {
         if(! (editPanel.isSundaySelected() ||
               editPanel.isMondaySelected() ||
               editPanel.isTuesdaySelected() ||
               editPanel.isWednesdaySelected() ||
               editPanel.isThursdaySelected() ||
               editPanel.isFridaySelected() ||
               editPanel.isSaturdaySelected()))
         {
            BackupManager.showDialog(this, UIRes.INSTANCE.getString("M_ERR_BACKUPDAY"));
            setButtonsEnabled(true);
            return;
         }
      }
      else if("CUSTOM".equals(scheduleType))
      {
         // The panel's month counts from 1 while Calendar counts from 0, hence month-1, e.g. month
         // 3 becomes Calendar.MARCH.
         int year = editPanel.getYear();
         int month = editPanel.getMonth();
         int day = editPanel.getDay();
         
         Calendar now = Calendar.getInstance();
         // The copy keeps the current hour, minute, second and millisecond. Setting only the date
         // therefore makes today equal to now, so today passes, while yesterday fails with the
         // invalid-date message.
         Calendar then = (Calendar)now.clone();
         then.set(year, month-1, day);
         
         if(then.before(now))
         {
            BackupManager.showDialog(this, UIRes.INSTANCE.getString("M_ERR_INVALID_DATE"));
            setButtonsEnabled(true);
            return;
         }

         // Seconds and milliseconds still come from now, so a start time in the current minute
         // passes, while one a minute earlier fails with the start-time message.
         then.set(year, month-1, day, editPanel.getHour(), editPanel.getMinute());
         if(then.before(now))
         {
            BackupManager.showDialog(this, UIRes.INSTANCE.getString("M_ERR_INVALID_STARTTIME"));
            setButtonsEnabled(true);
            return;
         }
      }
      
      // Checked for every schedule type, after the type-specific checks.
      if(editPanel.getDuration() == 0)
      {
         BackupManager.showDialog(this, UIRes.INSTANCE.getString("M_ERR_INVALID_DURATION"));
         setButtonsEnabled(true);
         return;
      }

      // save it  
      BaseSetting newSchedule = null;

      // create a name key from the current time
      String namekey = Long.toString(System.currentTimeMillis());      

      // Each type maps to its own class: DAILY to DatabaseScheduleEntry, WEEKLY to
      // DatabaseSchedule, MONTHLY to MonthlySchedule and CUSTOM to BackupSetConfig. The
      // millisecond timestamp key goes through setKey, except for monthly, which uses setLabel.
      if("DAILY".equals(scheduleType))
      {
         newSchedule = new DatabaseScheduleEntry();
         ((DatabaseScheduleEntry)newSchedule).setKey(namekey);
      }
      else if("WEEKLY".equals(scheduleType))
      {
         newSchedule = new DatabaseSchedule();
         ((DatabaseSchedule)newSchedule).setKey(namekey);
      }
      else if("MONTHLY".equals(scheduleType))
      {
         newSchedule = new MonthlySchedule();
         ((MonthlySchedule)newSchedule).setLabel(namekey);
      }
      else if("CUSTOM".equals(scheduleType))
      {
         newSchedule = new BackupSetConfig();
         ((BackupSetConfig)newSchedule).setKey(namekey);
      }
      
      copySettings(newSchedule);
      // schedule is set only by the edit constructors, so null means the dialog is adding.
      if(schedule == null)
         scheduleList.addSchedule(newSchedule);
      else
         scheduleList.updateSchedule(newSchedule);

      // The dialog closes only after the schedule has been handed to the list.
      closeDialog();
   }
   
   protected final void copySettings(BaseSetting newSchedule)
   {
      // The panel's name text goes to setText and its setting name goes to setName.
      newSchedule.setText(editPanel.getNameText());
      newSchedule.setName(editPanel.getSettingName());
      
      // One Schedule built from hour, minute and duration is shared by the daily, weekly, monthly
      // and custom forms.
      Schedule schedule = new Schedule(editPanel.getHour(), editPanel.getMinute(), editPanel.getDuration());
      
      if(newSchedule instanceof DatabaseScheduleEntry)
         ((DatabaseScheduleEntry)newSchedule).setTime(schedule);
      else if(newSchedule instanceof DatabaseSchedule)
      {
         // Day indexes run from 0 for Sunday to 6 for Saturday. Each day is explicitly added or
         // removed, so the stored days match the ticked boxes.
         if(editPanel.isSundaySelected())
            ((DatabaseSchedule)newSchedule).addDay(0);
         else
            ((DatabaseSchedule)newSchedule).removeDay(0);
            
         if(editPanel.isMondaySelected())
            ((DatabaseSchedule)newSchedule).addDay(1);
         else
            ((DatabaseSchedule)newSchedule).removeDay(1);
            
         if(editPanel.isTuesdaySelected())
            ((DatabaseSchedule)newSchedule).addDay(2);
         else
            ((DatabaseSchedule)newSchedule).removeDay(2);
            
         if(editPanel.isWednesdaySelected())
            ((DatabaseSchedule)newSchedule).addDay(3);
         else
            ((DatabaseSchedule)newSchedule).removeDay(3);
            
         if(editPanel.isThursdaySelected())
            ((DatabaseSchedule)newSchedule).addDay(4);
         else
            ((DatabaseSchedule)newSchedule).removeDay(4);
            
         if(editPanel.isFridaySelected())
            ((DatabaseSchedule)newSchedule).addDay(5);
         else
            ((DatabaseSchedule)newSchedule).removeDay(5);
            
         if(editPanel.isSaturdaySelected())
            ((DatabaseSchedule)newSchedule).addDay(6);
         else
            ((DatabaseSchedule)newSchedule).removeDay(6);
            
         ((DatabaseSchedule)newSchedule).setTime(schedule);
      }
      else if(newSchedule instanceof MonthlySchedule)
      {
         ((MonthlySchedule)newSchedule).setWeekOrdinal(editPanel.getWeekOrdinal());
         ((MonthlySchedule)newSchedule).setDayName(editPanel.getDayName());
         ((MonthlySchedule)newSchedule).setDuration(editPanel.getMonthlyDuration());
         ((MonthlySchedule)newSchedule).setTimeOfDay(schedule);
      }
      else if(newSchedule instanceof BackupSetConfig)
      {
         ((BackupSetConfig)newSchedule).setTarget(editPanel.getTarget());
         ((BackupSetConfig)newSchedule).setSchedule(schedule);
      }
   }
}
