/*
 * Forwards item-added and item-removed events to a ScheduleList, adding or removing the event's
 * item as a schedule; items that are not BaseSetting instances are ignored.
 */
package unnamed;

class JobListEventAdapter extends EventAdapter2 {
    private final ScheduleList owner;

    JobListEventAdapter(ScheduleList editor) {
        owner = editor;
    }

    public final void onItemAdded(FileEvent event) {
        Object item = event.getItem();
        if (item instanceof BaseSetting) {
            owner.addSchedule((BaseSetting) item);
        }
    }

    public final void onItemRemoved(FileEvent event) {
        Object item = event.getItem();
        if (item instanceof BaseSetting) {
            owner.removeSchedule((BaseSetting) item);
        }
    }
}
