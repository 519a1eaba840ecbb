/*
 * Builds the panel for one backup set. It sets an icon and a title, picks a settings panel by the
 * set's application type string, and shows that panel inside a bordered scroll pane. getIcon maps
 * the same type strings to icons, loading each from the classpath on first use and keeping it in a
 * static field. A null backup set leaves the panel without an icon, a title or content.
 */
package unnamed;

import com.ixdaria.obm.ui.UIRes;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class tu extends BasePanel {
   /**
    * Icon cache fields; each stays null until getIcon first needs that type.
    */
   protected static ImageIcon fileIcon = null;
   protected static ImageIcon dominoIcon = null;
   protected static ImageIcon notesIcon = null;
   protected static ImageIcon exchangeServerIcon = null;
   protected static ImageIcon exchangeMailIcon = null;
   protected static ImageIcon sqlServerIcon = null;
   protected static ImageIcon mySqlIcon = null;
   protected static ImageIcon oracleIcon = null;
   protected static ImageIcon systemStateIcon = null;
   /**
    * Holds the tu class once it has been resolved, so later icon loads skip Class.forName.
    */
   static Class classRef;

   public tu(BackupSet backupSet) {
      if (backupSet == null) {
         return;
      }

      this.setIcon(getIcon(backupSet));
      this.setTitle(UIRes.INSTANCE.getMessage("C_BSET") + " - " + backupSet.getName());
      String type = backupSet.getApplicationType();
      JPanel panel;
      // Both Lotus types share LotusSettingsPanel, while SQL Server, MySQL and Oracle each get
      // their own panel. Every other type, including the Exchange and System State types, falls
      // back to BackupSetSettingsPanel.
      if (!"Lotus Domino".equals(type) && !"Lotus Notes".equals(type)) {
         if ("Microsoft SQL Server".equals(type)) {
            panel = new MsSqlSettingsPanel(backupSet);
         } else if ("MySQL".equals(type)) {
            panel = new MySqlSettingsPanel(backupSet);
         } else if ("Oracle Database Server".equals(type)) {
            panel = new OracleSettingsPanel(backupSet);
         } else {
            panel = new BackupSetSettingsPanel(backupSet);
         }
      } else {
         panel = new LotusSettingsPanel(backupSet);
      }

      if (panel == null) {
         return;
      }

      JComponent scrollPane = new JScrollPane(panel);
      scrollPane.setBorder(new ScrollPaneBorder());
      // Only the scroll pane is added to this panel; the settings panel sits inside it.
      this.add(scrollPane);
   }

   // Icons are loaded lazily per application type and cached.
   public static final ImageIcon getIcon(BackupSet backupSet) {
      // Types are matched exactly, and case-sensitively, through equals; a null type matches none
      // of them.
      String type = backupSet.getApplicationType();
      ImageIcon icon;
      if ("Lotus Domino".equals(type)) {
         // Each icon is created only while its field is still null, so repeated calls reuse one
         // ImageIcon per type.
         if (dominoIcon == null) {
            dominoIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tu")) : classRef).getResource("/image/nodeBSet_LDomino.gif"));
         }

         icon = dominoIcon;
      } else if ("Lotus Notes".equals(type)) {
         if (notesIcon == null) {
            notesIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tu")) : classRef).getResource("/image/nodeBSet_LNotes.gif"));
         }

         icon = notesIcon;
      } else if ("Microsoft Exchange Server".equals(type)) {
         if (exchangeServerIcon == null) {
            exchangeServerIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tu")) : classRef).getResource("/image/nodeBSet_MSExchange.gif"));
         }

         icon = exchangeServerIcon;
      } else if ("Microsoft Exchange Mail".equals(type)) {
         if (exchangeMailIcon == null) {
            // Exchange Mail and Exchange Mail (MAPI) share exchangeMailIcon and its image, so
            // whichever type is asked for first loads it for both.
            exchangeMailIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tu")) : classRef).getResource("/image/node_BSet_MSExMail.gif"));
         }

         icon = exchangeMailIcon;
      } else if ("Microsoft Exchange Mail (MAPI)".equals(type)) {
         if (exchangeMailIcon == null) {
            exchangeMailIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tu")) : classRef).getResource("/image/node_BSet_MSExMail.gif"));
         }

         icon = exchangeMailIcon;
      } else if ("Microsoft SQL Server".equals(type)) {
         if (sqlServerIcon == null) {
            sqlServerIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tu")) : classRef).getResource("/image/nodeBSet_MSSQL.gif"));
         }

         icon = sqlServerIcon;
      } else if ("MySQL".equals(type)) {
         if (mySqlIcon == null) {
            mySqlIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tu")) : classRef).getResource("/image/nodeBSet_MySQL.gif"));
         }

         icon = mySqlIcon;
      } else if ("Oracle Database Server".equals(type)) {
         if (oracleIcon == null) {
            oracleIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tu")) : classRef).getResource("/image/nodeBSet_Oracle.gif"));
         }

         icon = oracleIcon;
      } else if ("System State".equals(type)) {
         if (systemStateIcon == null) {
            systemStateIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tu")) : classRef).getResource("/image/nodeBSet_SysState.gif"));
         }

         icon = systemStateIcon;
      } else {
         // Any unrecognized type, including null, uses the generic file-set icon.
         if (fileIcon == null) {
            fileIcon = new ImageIcon((classRef == null ? (classRef = class$("unnamed.tu")) : classRef).getResource("/image/nodeBSet_File.gif"));
         }

         icon = fileIcon;
      }

      return icon;
   }

   /**
    * Resolves a class by name for resource lookup, turning ClassNotFoundException into
    * NoClassDefFoundError.
    */
   static final Class class$(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
