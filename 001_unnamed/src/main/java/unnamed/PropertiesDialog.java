/*
 * Builds a properties dialog for a backup set, choosing its settings panel from the set's
 * application type. On OK it validates the name, saves the panel's settings, updates the set in
 * the backup manager's action state and closes.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.Frame;

public class PropertiesDialog extends BaseDialog{
	protected BackupSet source = null;
	protected AuthSettingPanel sourcePanel = null;

	protected final void applySource ( BackupSet source ){
		if( source == null )
			return;

		this.source = source;
		this.setTitle( UIRes.INSTANCE.formatMessage( "T_PROPERTIES", source.getName() ) );

		// Every Backup Set must provide at least one panel for configuration
		if( !"FILE".equals( source.getApplicationType() ) ){
			if( "Lotus Domino".equals( source.getApplicationType() ) ||
					"Lotus Notes".equals( source.getApplicationType() ) ){
				sourcePanel = new SettingsPanel( source );
			}else if( "Microsoft SQL Server".equals( source.getApplicationType() ) ){
				sourcePanel = new SouthPanel( source );
			}else if( "MySQL".equals( source.getApplicationType() ) ){
				sourcePanel = new MySqlPanel( source );
			}else if( "Oracle Database Server".equals( source.getApplicationType() ) ){
			  sourcePanel = new SouthPanelContainer( source );
			}
		}

		// File sets and any type not matched above get the generic panel, so every set applied
		// here ends up with a panel.
		if( sourcePanel == null )
		  sourcePanel = new AuthSettingPanel( source );
		this.setMainPanel(sourcePanel);
	}

	public PropertiesDialog ( BackupSet source ){
		this( BrandResources.getInstance(), source );
	}

	public PropertiesDialog ( Frame gui, BackupSet source ){
		super( gui );
		applySource( source );
	}

 protected final void onOk() {
   // An invalid name leaves the dialog open and saves nothing.
   if( !sourcePanel.validateName() ) return;
   // save form data from panels
   sourcePanel.saveSettings();

   BackupManager.actionState.updateBackupSet( source );
   closeDialog();
 }

}
