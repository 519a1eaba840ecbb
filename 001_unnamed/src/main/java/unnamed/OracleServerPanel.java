/*
 * Shows an Oracle database backup set's host, port and SID in a detail panel of the base panel,
 * and reloads them whenever the base view refreshes.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class OracleServerPanel extends BackupSetPanel
{
	JPanel detailPanel = new JPanel();
	
	JPanel labelPanel = new JPanel();
	JLabel hostLabel = new JLabel();
	JLabel portLabel = new JLabel();
	JLabel sidLabel = new JLabel();
	
	JPanel valuePanel = new JPanel();
	JLabel hostValue = new JLabel();
	JLabel portValue = new JLabel();
	JLabel sidValue = new JLabel();	
	
	/**
	 * Replaces the inherited defaultPanel with a detail panel, placed below a separator, that lists
	 * host, port and SID.
	 */
	public OracleServerPanel(BackupSet b)
	{
		super(b);
		detailPanel.setLayout(new BorderLayout(2, 5));						
		contentPanel.remove(defaultPanel);
		contentPanel.add("South", detailPanel);		
		detailPanel.add("North", new JSeparator());
		
			// Labels and values sit in two separate one-column grids with the same 2-pixel gap, so
			// each label lines up with its value row.
			labelPanel.setLayout(new GridLayout(0, 1, 0, 2));
			detailPanel.add("West", labelPanel);		
			labelPanel.add(hostLabel);
			labelPanel.add(portLabel);
			labelPanel.add(sidLabel);
			valuePanel.setLayout(new GridLayout(0, 1, 0, 2));
			detailPanel.add("Center", valuePanel);		
			valuePanel.add(hostValue);
			valuePanel.add(portValue);
			valuePanel.add(sidValue);
						
			hostLabel.setFont(LookAndFeelSetup.defaultFont);
			portLabel.setFont(LookAndFeelSetup.defaultFont);
			sidLabel.setFont(LookAndFeelSetup.defaultFont);
			hostValue.setFont(LookAndFeelSetup.defaultFont);
			portValue.setFont(LookAndFeelSetup.defaultFont);
			sidValue.setFont(LookAndFeelSetup.defaultFont);
		
		hostLabel.setText(UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getString("T_Host")));	
		portLabel.setText(UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getString("T_Port")));	
		sidLabel.setText(UIRes.INSTANCE.format("P_COLON", UIRes.INSTANCE.getString("T_SID")));																				

		// The title is a fixed English string, unlike the UIRes texts of the labels.
		dialog.setTitle("Oracle Database Server");
		refreshValues();
	}	
	
	protected final void refreshValues()
	{
		// With no set, the value labels keep their current text, which is blank on the first call.
		if(backupSet == null)
			return;
		hostValue.setText(backupSet.getHostAddress());
		portValue.setText(backupSet.getPort());
		sidValue.setText(backupSet.getInstanceName());		
	}
	
	protected final void refreshView()
	{
		// The base refresh runs first, then the three Oracle values are reloaded from backupSet.
		super.refreshView();
		refreshValues();
	}
}
