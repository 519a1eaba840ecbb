package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards clicks on the change button to the owning panel.
 */
class ButtonClickListener implements ActionListener 
{
   private final DestinationPanel owner;

   ButtonClickListener(DestinationPanel owner) 
   {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent e) 
   {
      // Events from any other source are ignored, so only changeButton triggers browseTempDir.
      if(e.getSource() == owner.changeButton) 
         owner.browseTempDir(e);
   }
}
