/*
 * Collects a customer's email, name, company and license tier and turns them into a key-data
 * string for the user to copy. jbInit places every control at fixed bounds and wires the button.
 * The parent-frame constructor then sizes and centers the modal window and groups the three radio
 * buttons, with Normal preselected. Pressing the button maps the selected tier to a number and
 * passes the fields to LikeCD.writeLogFile. It then encodes that result with LikeCD.write and
 * shows the output in the line-wrapped text area.
 */
package main;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class EnterLicenseDataDialog extends JDialog {
  private JTextArea jEditorPane1 = new JTextArea();
  private JLabel jLabel1 = new JLabel();
  private JButton calculateDataKey = new JButton();
  private JLabel mailLabel = new JLabel();
  private JLabel nameLabel = new JLabel();
  private JLabel companyLabel = new JLabel();
  private JLabel typeLabel = new JLabel();
  private JLabel jLabel3 = new JLabel();
  private JTextField mail = new JTextField();
  private JTextField name = new JTextField();
  private JTextField company = new JTextField();
  private ButtonGroup buttons = new ButtonGroup();
  private JRadioButton light = new JRadioButton();
  private JRadioButton normal = new JRadioButton();
  private JRadioButton professional = new JRadioButton();

  public EnterLicenseDataDialog(JFrame parentFrame) {
    super(parentFrame, "Enter license key data before purchase on the VerifyCD homepage",true);
    try {
      jbInit();
      setSize(490,380);
      Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension thisDim = getSize();
      if (thisDim.height > screenDim.height)
        thisDim.height = screenDim.height;
      if (thisDim.width > screenDim.width)
        thisDim.width = screenDim.width;
      // Grouping makes the tier buttons mutually exclusive. Preselecting Normal means the computed
      // type is 2 unless the user picks another tier.
      buttons.add(light);
      buttons.add(normal);
      buttons.add(professional);
      normal.getModel().setSelected(true);
      setLocation((screenDim.width-thisDim.width)/2, (screenDim.height-thisDim.height)/2);
    } catch (Exception e){}
  }

  public EnterLicenseDataDialog() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // Left editable and line-wrapped so the long key string wraps within the 433-pixel width and
    // can be selected with Ctrl-A and copied.
    jEditorPane1.setEditable(true);
    jEditorPane1.setLineWrap(true);
    jEditorPane1.setBounds(new Rectangle(23, 223, 433, 64));
    getContentPane().setLayout(null);
    jLabel1.setFont(new Font("Dialog", 0, 14));
    jLabel1.setText("Copy this data and paste when purchasing a license key on");
    jLabel1.setBounds(new Rectangle(23, 293, 435, 24));
    calculateDataKey.setBounds(new Rectangle(24, 191, 189, 22));
    calculateDataKey.setText("Calculate License Key Data");
    calculateDataKey.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        calculateDataKey_actionPerformed(e);
      }
    });

    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    // The no-arg constructor passes no modality to JDialog, so this call makes dialogs from both
    // constructors modal.
    this.setModal(true);
    setResizable(false);
    mailLabel.setFont(new Font("Dialog", 0, 14));
    mailLabel.setText("Email address: ");
    mailLabel.setBounds(new Rectangle(23, 12, 151, 20));
    nameLabel.setFont(new Font("Dialog", 0, 14));
    nameLabel.setText("Customer name:");
    nameLabel.setBounds(new Rectangle(23, 40, 151, 20));
    companyLabel.setFont(new Font("Dialog", 0, 14));
    companyLabel.setText("Customer company: ");
    companyLabel.setBounds(new Rectangle(23, 68, 151, 20));
    typeLabel.setFont(new Font("Dialog", 0, 14));
    typeLabel.setText("License type: ");
    typeLabel.setBounds(new Rectangle(23, 111, 151, 20));
    jLabel3.setBounds(new Rectangle(23, 312, 435, 20));
    jLabel3.setText("the VerifyCD homepage. Use Ctrl-A (Select All) and Ctrl-C (Copy).");
    jLabel3.setFont(new Font("Dialog", 0, 14));
    mail.setBounds(new Rectangle(190, 12, 270, 21));
    name.setBounds(new Rectangle(190, 40, 270, 21));
    company.setBounds(new Rectangle(190, 68, 270, 21));
    light.setText("Light");
    light.setBounds(new Rectangle(189, 111, 117, 22));
    normal.setBounds(new Rectangle(189, 131, 117, 22));
    normal.setText("Normal");
    professional.setText("Professional");
    professional.setBounds(new Rectangle(189, 151, 117, 22));
    getContentPane().add(jEditorPane1, null);
    getContentPane().add(jLabel1, null);
    getContentPane().add(jLabel3, null);
    getContentPane().add(calculateDataKey, null);
    getContentPane().add(mailLabel, null);
    getContentPane().add(mail, null);
    getContentPane().add(nameLabel, null);
    getContentPane().add(name, null);
    getContentPane().add(companyLabel, null);
    getContentPane().add(company, null);
    getContentPane().add(typeLabel, null);
    getContentPane().add(light, null);
    getContentPane().add(normal, null);
    getContentPane().add(professional, null);
  }

  void calculateDataKey_actionPerformed(ActionEvent e)
  {
    try
    {
      // Light maps to 1, Normal to 2 and Professional to 3; 0 stays only if none is selected. With
      // the no-arg constructor the buttons are never grouped, so several can be selected at once,
      // and the first one checked, Light, wins.
      int theType = 0;
      if (light.getModel().isSelected())
        theType = 1;
      else if (normal.getModel().isSelected())
        theType = 2;
      else if (professional.getModel().isSelected())
        theType = 3;
      // The version is always passed as "1.0". If either LikeCD call throws, the catch below
      // leaves the text area unchanged.
      String logInfoData = LikeCD.writeLogFile(mail.getText(), name.getText(), company.getText(), theType, "1.0");
      String keyString = LikeCD.write(logInfoData);
      jEditorPane1.setText(keyString);
      // Moving focus to the text area lets Ctrl-A and Ctrl-C act on the key text at once.
      jEditorPane1.requestFocus();
    } catch (Exception except)
    {
    }
  }
}
