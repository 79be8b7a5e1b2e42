package main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutDialogClosure implements ActionListener
{
     private final AboutDialog theApp;

     AboutDialogClosure(AboutDialog adapted)
     {
          theApp = adapted;
     }

     public void actionPerformed(ActionEvent e)
     {
          theApp.okButton_actionPerformed(e);
     }
}
