/*
 * Forwards a button's action event to the given dialog's okButton_actionPerformed, which disposes
 * that dialog.
 */
package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutDialogClosure implements ActionListener
{
     private final AboutDialog dialog;

     AboutDialogClosure(AboutDialog dialog)
     {
          this.dialog = dialog;
     }

     public void actionPerformed(ActionEvent e)
     {
          dialog.okButton_actionPerformed(e);
     }
}
