/*
 * Builds a modal, centered, read-only HTML panel showing contact rows, a license notice and the
 * customer data decoded from the current key. The constructor sizes and centers the window, then
 * jbInit lays out a scroll pane around an editor pane and renders the HTML through an
 * HTMLEditorKit. getAndDisplayKeyData supplies the license table by reading LikeCD.getKey and
 * splitting it with LikeCD.getLogInfo. The dialog closes through okButton_actionPerformed, which
 * AboutDialogClosure forwards to, or through the window's close control.
 */
package main;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.StringReader;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

public class AboutDialog extends JDialog {
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JEditorPane aboutText = new JEditorPane();

  public AboutDialog(JFrame parentFrame) {
    super(parentFrame, "About VerifyCD version "+LikeCD.versionString,true);
    try {
      setSize(419,370);
      Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension thisDim = getSize();
      if (thisDim.height > screenDim.height)
        thisDim.height = screenDim.height;
      if (thisDim.width > screenDim.width)
        thisDim.width = screenDim.width;
      // Clamping the copy to the screen keeps this position non-negative. For example, a 1024x768
      // screen gives ((1024-419)/2, (768-370)/2) = (302, 199), while a screen only 300 high clamps
      // the height to 300 and puts the top at 0.
      setLocation((screenDim.width-thisDim.width)/2, (screenDim.height-thisDim.height)/2);
      jbInit();
      getAndDisplayKeyData();
    } catch (Exception e){}
  }

  public AboutDialog() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // With a null layout every child needs explicit bounds; the 393x316 scroll pane at (10,11)
    // fits inside the 419x370 window.
    getContentPane().setLayout(null);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setResizable(false);
    jScrollPane1.setBounds(new Rectangle(10, 11, 393, 316));
    getContentPane().add(jScrollPane1, null);
    jScrollPane1.getViewport().add(aboutText, null);

    HTMLEditorKit kit = new HTMLEditorKit();
    aboutText.setEditorKit(kit);

    // The following is a reader for HTML text
    BufferedReader bodyReader =
       new BufferedReader(new StringReader("<html><body>"+
                                           "<table cellspacing=0 cellpadding=0>"+
                                           "<tr><td><b>Support email:</b></td><td width=10></td><td>support@vendor.example</td></tr>"+
                                           "<tr><td><b>Purchase license:</b></td><td width=10></td><td>www.vendor.example/VerifyCD</td></tr>"+
                                           "</table>"+
                                           "<b>NOTE!</b> Read the license agreement LICENSE.txt <b>carefully</b>.<br><br>"+
                                           getAndDisplayKeyData()+
                                           "</body></html>"));

    // Parses the HTML into the pane's document at offset 0. An exception from
    // getAndDisplayKeyData, which runs while the string above is built, leaves jbInit before this
    // line runs.
    kit.read(bodyReader, aboutText.getDocument(), 0);
    aboutText.setEditable(false);
  }

  // Closes the dialog
  void okButton_actionPerformed(ActionEvent e) {
    dispose();
  }

  String getAndDisplayKeyData() throws Exception
  {
    String returnString = "<b>License information for this copy of VerifyCD:</b><br>";
    String logInfoData = LikeCD.getKey();
    String[] logInfo = LikeCD.getLogInfo(logInfoData);
    String theType = "Demo";
    // Index 3 holds the license type code: "1" gives Light, "2" Normal, "3" Professional, and any
    // other value leaves Demo. Indices 0, 1, 2 and 4 hold mail, name, company and version, so an
    // array with fewer than five elements throws.
    if (logInfo[3].equals("1"))
      theType = "Light";
    else if (logInfo[3].equals("2"))
      theType = "Normal";
    if (logInfo[3].equals("3"))
      theType = "Professional";
    returnString += "<table cellpadding=0 cellspacing=0 border=0>";
    returnString += "  <tr><td><font size=-1>Customer mail address:</font></td><td width=3></td><td><b><font size=-1>"+logInfo[0]+"</font></b></td></tr>";
    returnString += "  <tr><td><font size=-1>Customer name:</font></td><td width=10></td><td><b><font size=-1>"+logInfo[1]+"</font></b></td></tr>";
    returnString += "  <tr><td><font size=-1>Customer company:</font></td><td width=10></td><td><b><font size=-1>"+logInfo[2]+"</font></b></td></tr>";
    returnString += "  <tr><td><font size=-1>License type:</font></td><td width=10></td><td><b><font size=-1>"+theType+"</font></b></td></tr>";
    returnString += "  <tr><td><font size=-1>License version:</font></td><td width=10></td><td><b><font size=-1>"+logInfo[4]+"</font></b></td></tr>";
    returnString += "</table>";
    returnString += "  <br><b>Documentation is available in the installation directory/doc</b>";
    returnString += "  <br>Any attempt to crack the licensing codes may result in erroneous results";
    returnString += "  e.g. the report of Equal files even if they are different.";
    return returnString;
  }
}
