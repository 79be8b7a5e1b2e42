/*
 * Shows the license fields decoded from the current key and lets the user paste a replacement key.
 * The parent-frame constructor builds the fixed layout, centers the modal window and fills the
 * labels through getAndDisplayKeyData, which splits LikeCD.getKey with LikeCD.getLogInfo. Pressing
 * Set Key stores the pasted text with LikeCD.setKey, redisplays the fields from the stored key and
 * asks the parent LikeCDFrame to refresh its title.
 */
package main;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class LicenseDialog extends JDialog {
  private JEditorPane jEditorPane1 = new JEditorPane();
  private JLabel jLabel1 = new JLabel();
  private JButton addKey = new JButton();
  private JLabel jLabel2 = new JLabel();
  private JLabel mail = new JLabel();
  private JLabel name = new JLabel();
  private JLabel company = new JLabel();
  private JLabel type = new JLabel();
  private JLabel version = new JLabel();
  private LikeCDFrame likeCdFrame;

  public LicenseDialog(JFrame parentFrame) {
    super(parentFrame, "Update the license key",true);
    // The cast runs outside the try, so a parent that is not a LikeCDFrame throws
    // ClassCastException out of the constructor. The no-arg constructor leaves this field null.
    likeCdFrame = (LikeCDFrame) parentFrame;
    try {
      jbInit();
      setSize(490,365);
      Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension thisDim = getSize();
      if (thisDim.height > screenDim.height)
        thisDim.height = screenDim.height;
      if (thisDim.width > screenDim.width)
        thisDim.width = screenDim.width;
      setLocation((screenDim.width-thisDim.width)/2, (screenDim.height-thisDim.height)/2);
      getAndDisplayKeyData();
    } catch (Exception e){}
  }

  public LicenseDialog() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // Only the editor pane accepts input. The five labels below start with placeholder captions
    // that getAndDisplayKeyData replaces.
    jEditorPane1.setBounds(new Rectangle(24, 243, 433, 64));
    getContentPane().setLayout(null);
    jLabel1.setFont(new Font("Dialog", 0, 14));
    jLabel1.setText("Paste the new license key below (use Ctrl-V).");
    jLabel1.setBounds(new Rectangle(25, 210, 324, 20));
    addKey.setBounds(new Rectangle(373, 209, 85, 22));
    addKey.setText("Set Key");
    addKey.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addKey_actionPerformed(e);
      }
    });
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setModal(true);
    setResizable(false);
    jLabel2.setBounds(new Rectangle(27, 17, 394, 22));
    jLabel2.setText("Current license key information is:");
    jLabel2.setFont(new Font("Dialog", 0, 14));
    mail.setFont(new Font("Dialog", 0, 14));
    mail.setText("Mail address:");
    mail.setBounds(new Rectangle(27, 60, 436, 24));
    name.setFont(new Font("Dialog", 0, 14));
    name.setText("Customer name:");
    name.setBounds(new Rectangle(27, 80, 437, 24));
    company.setFont(new Font("Dialog", 0, 14));
    company.setText("Customer company: ");
    company.setBounds(new Rectangle(27, 100, 437, 24));
    type.setFont(new Font("Dialog", 0, 14));
    type.setText("License type: ");
    type.setBounds(new Rectangle(27, 120, 438, 24));
    version.setFont(new Font("Dialog", 0, 14));
    version.setText("License version:");
    version.setBounds(new Rectangle(27, 140, 438, 24));
    getContentPane().add(jEditorPane1, null);
    getContentPane().add(jLabel1, null);
    getContentPane().add(addKey, null);
    getContentPane().add(jLabel2, null);
    getContentPane().add(type, null);
    getContentPane().add(company, null);
    getContentPane().add(name, null);
    getContentPane().add(mail, null);
    getContentPane().add(version, null);
  }

  void addKey_actionPerformed(ActionEvent e) {
    try
    {
      // Order matters: the key is stored first, then re-read so the labels show what LikeCD now
      // returns, and only then is the title refreshed. An exception at any step silently skips the
      // later ones.
      LikeCD.setKey(jEditorPane1.getText());
      getAndDisplayKeyData();
      // Update the title of the main frame
      likeCdFrame.setTitle();
    } catch (Exception ex)
    {
    }
  }

  void getAndDisplayKeyData() throws Exception
  {
    String logInfoData = LikeCD.getKey();
    String[] logInfo = LikeCD.getLogInfo(logInfoData);
    // An array shorter than five throws partway through, so labels set before the failing index
    // keep their new text.
    mail.setText("Customer mail address: "+logInfo[0]);
    name.setText("Customer name: "+logInfo[1]);
    company.setText("Customer company: "+logInfo[2]);
    String theType = "Demo";
    // Same mapping as in AboutDialog: "1" gives Light, "2" Normal, "3" Professional, and anything
    // else Demo. For example, logInfo[3] equal to "3" sets the type label to "License type:
    // Professional".
    if (logInfo[3].equals("1"))
      theType = "Light";
    else if (logInfo[3].equals("2"))
      theType = "Normal";
    if (logInfo[3].equals("3"))
      theType = "Professional";
    type.setText("License type: "+theType);
    version.setText("License version: "+logInfo[4]);
  }
}
