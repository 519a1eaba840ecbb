/*
 * Adds right-aligned OK and Cancel buttons along the bottom of a ParentWindow's content pane. Both
 * buttons report to the one handler created with this dialog, and onButtonClick sends a click to
 * okPressed or cancelPressed by comparing the event source.
 */
package unnamed;

import com.ixdaria.obc.core.ObcRes;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

public class OkCancelDialog extends ParentWindow
{
   /**
    * Bound to the shared AppContext bundle for the button captions.
    */
   private ObcRes res = AppContext.getResources();

   protected ButtonActionHandler2 handler = new ButtonActionHandler2(this);
   protected JPanel buttonPanel = new JPanel();
   BorderLayout buttonLayout = new BorderLayout();
   protected FlowLayout buttonFlow = new FlowLayout();
   protected JButton cancelButton = new JButton();
   protected JButton okButton = new JButton();
   
   public OkCancelDialog() 
   {
      super();
      // Both constructors end here, so the button bar is built once per dialog.
      init();
   }
   
   public OkCancelDialog(Dialog parent) 
   {
      super(parent);
      init();
   }
   
   private void buildUi() 
   {
      getContentPane().setLayout(buttonLayout);
      buttonFlow.setAlignment(FlowLayout.RIGHT);
      buttonPanel.setLayout(buttonFlow);
      okButton.addActionListener(handler);
      okButton.setText(res.getMessage("B_OK"));
      buttonPanel.add(okButton);
      cancelButton.addActionListener(handler);
      cancelButton.setText(res.getMessage("B_CANCEL"));
      buttonPanel.add(cancelButton);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);
   }
   
   private void init() 
   {
      // Any exception while building is printed and swallowed, so construction still completes
      // with whatever was already added.
      try 
      {
         buildUi();
      } 
      catch (Exception e) 
      {
         e.printStackTrace();
      }
   }
   
   /**
    * Default button handlers: OK, and Cancel handlers.
    */
   public void onButtonClick(ActionEvent e) 
   {
      // Identity comparison; a source that is neither button is ignored.
      Object source = e.getSource();
   
      if(source == okButton) 
         okPressed();
      else if(source == cancelButton) 
         cancelPressed();
   }
}
