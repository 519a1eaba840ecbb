/*
 * Turns task events into main-panel navigation. A reset shows the welcome screen, and each other
 * callback opens one view, passing the event's data cast to String.
 */
package unnamed;

/**
 * Forwards task events to the main panel.
 */
class TaskEventForwarder extends TaskEventListener
{
	private final MainPanel panel;

	TaskEventForwarder(MainPanel panel)
	{
		this.panel = panel;
	}

    public final void onReset(FileEvent e ) { panel.showWelcome(); }

    /**
     * The data must be a String, or the cast throws ClassCastException. The pairing is fixed here
     * by method, for example onSetHost opens the options view and onSetSchema the log view.
     */
    public final void onAddDatabase(FileEvent e ) { panel.showSetupView((String)e.getData()); }
    
    public final void onRemoveDatabase(FileEvent e ) { panel.showConnectionView((String)e.getData()); }
    
    public final void onSetHost(FileEvent e ) { panel.showOptionsView((String)e.getData()); }
    
    public final void onSetPort(FileEvent e ) { panel.showScheduleView((String)e.getData()); }
    
    public final void onSetUser(FileEvent e ) { panel.showReportView((String)e.getData()); }

    public final void onSetPassword(FileEvent e ) { panel.showRestoreView((String)e.getData()); }

    public final void onSetOptions(FileEvent e ) { panel.showBackupView((String)e.getData()); }
   
    public final void onSetCharset(FileEvent e ) { panel.showExportView((String)e.getData()); }

    public final void onSetTimeout(FileEvent e ) { panel.showImportView((String)e.getData()); }
    
    public final void onSetBinlog(FileEvent e ) { panel.showSqlView((String) e.getData()); }

    public final void onSetSchema(FileEvent e ) { panel.showLogView((String)e.getData()); }
}
