/*
 * Shows a modal dialog that edits six settings through LikeCD.getProperty and LikeCD.setProperty.
 * The constructor builds an absolutely positioned layout, centers the dialog, fills each text
 * field from the stored property, and shows the read-retries row only when LikeCD.isWindows() is
 * true. OK checks the dB level (-120 to -50) and the retry count (1 to 10). If a check fails, that
 * field is colored red and the dialog stays open. If both pass, all six values are written, the
 * parent frame's setDefaultDirsIfWildCard is called, and the dialog closes. Cancel and the window
 * close button dispose the dialog without writing anything.
 */
package main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class OptionsDialog extends JDialog
{
    
    //-------------------------------------------------------------------
    public OptionsDialog(LikeCDFrame parent)
    {
        // The dialog is modal, and the parent frame is kept so OK can tell it to update after
        // saving.
        super(parent, "Options Dialog", true);
        this.parent = parent;
        try
        {
            jbInit();
            
            // Centering runs only if jbInit did not throw, and it uses the 450x308 size set at the
            // end of jbInit. For example, on a 1920x1080 screen the dialog lands at (735, 386).
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension size = this.getSize();
            if (size.height > screenSize.height)
            {
                size.height = screenSize.height;
            }
            if (size.width > screenSize.width)
            {
                size.width = screenSize.width;
            }
            this.setLocation((screenSize.width - size.width) / 2,
            	(screenSize.height - size.height) / 2);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Fields are filled after the layout is built, so each one shows the stored value when the
        // dialog opens.
        defaultDir1Field.setText(LikeCD.getProperty("defaultDir1"));
        defaultDir2Field.setText(LikeCD.getProperty("defaultDir2"));
        logFileDirField.setText(LikeCD.getProperty("logFileDir"));
        acceptdB.setText(LikeCD.getProperty("acceptdB"));
        tempDirField.setText(LikeCD.getProperty("tempDirPath"));
        equalityRetriesField.setText(LikeCD.getProperty("equalityRetries"));
        
        // The retries row is only hidden, not removed, so OK still parses that field even when it
        // is invisible.
        if (LikeCD.isWindows())
        {
            this.jLabel6.setVisible(true);
            this.equalityRetriesField.setVisible(true);
        }
        else
        {
            this.jLabel6.setVisible(false);
            this.equalityRetriesField.setVisible(false);
        }
    }
    
    //-------------------------------------------------------------------
    private void jbInit() throws Exception
    {
        getContentPane().setLayout(borderLayout1);
        // With DISPOSE_ON_CLOSE, closing the window drops any edits just as Cancel does.
        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setResizable(false);
        // A null layout means each component is placed entirely by its own bounds. That is why
        // every one gets a size from setBounds and a position from setLocation.
        jPanel1.setLayout(null);
        okButton.setText("OK");
        okButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent a)
            {
                okButton_actionPerformed(a);
            }
        });
        // The three buttons share the column at x = 360 and are spaced 29 pixels apart (y = 10,
        // 39, 68).
        okButton.setBounds(0, 0, 75, 22);
        okButton.setLocation(360, 10);
        cancelButton.setText("Cancel");
        cancelButton.setBounds(0, 0, 75, 22);
        cancelButton.setLocation(360, 39);
        cancelButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent a)
            {
                cancelButton_actionPerformed(a);
            }
        });
        helpButton.setText("Help");
        helpButton.setBounds(0, 0, 75, 22);
        helpButton.setLocation(360, 68);
        helpButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
			public void actionPerformed(ActionEvent a)
            {
                LikeCDFrame.openBrowser("doc/OptionsHelp.htm");
            }
        });
        
        // Each row's label sits at row * 43 + 10 and its field at row * 43 + 28. For example, row
        // 3 (the temporary directory) has its label at y = 139 and its field at y = 157. The rows
        // are not in the same order as the label field numbers.
        int rowStep = 43;
        int leftMargin = 12;
        
        jLabel1.setText(
        	"Default directory for audio file 1. Leave blank otherwise.");
        jLabel1.setBounds(0, 0, 300, 20);
        jLabel1.setLocation(leftMargin + 1, 0 * rowStep + 10);
        defaultDir1Field.setBounds(0, 0, 300, 20);
        defaultDir1Field.setLocation(leftMargin, 0 * rowStep + 28);
        
        jLabel2.setText(
            "Default directory for audio file 2. Leave blank otherwise.");
        jLabel2.setBounds(0, 0, 300, 20);
        jLabel2.setLocation(leftMargin + 1, 1 * rowStep + 10);
        defaultDir2Field.setBounds(0, 0, 300, 20);
        defaultDir2Field.setLocation(leftMargin, 1 * rowStep + 28);
        
        jLabel3.setText(
            "File dir for VerifyCD logfile. Leave blank for current dir.");
        jLabel3.setBounds(0, 0, 300, 20);
        jLabel3.setLocation(leftMargin + 1, 2 * rowStep + 10);
        logFileDirField.setBounds(0, 0, 300, 20);
        logFileDirField.setLocation(leftMargin, 2 * rowStep + 28);
        
        jLabel5.setText("Temporary directory.");
        jLabel5.setBounds(0, 0, 300, 20);
        jLabel5.setLocation(leftMargin + 1, 3 * rowStep + 10);
        tempDirField.setBounds(0, 0, 300, 20);
        tempDirField.setLocation(leftMargin, 3 * rowStep + 28);
        
        jLabel4.setText("Accept this dB level at file end (between -50 and -120).");
        jLabel4.setBounds(0, 0, 300, 20);
        jLabel4.setLocation(leftMargin + 1, 4 * rowStep + 10);
        // The numeric fields are 50 pixels wide, compared with 300 for the path fields.
        acceptdB.setBounds(0, 0, 50, 20);
        acceptdB.setLocation(leftMargin, 4 * rowStep + 28);
        
        jLabel6.setText("Number of times to read blocks when reading from CD.");
        // The retries label is wider than the others because its text is longer.
        jLabel6.setBounds(0, 0, 350, 20);
        jLabel6.setLocation(leftMargin + 1, 5 * rowStep + 10);
        equalityRetriesField.setBounds(0, 0, 50, 20);
        equalityRetriesField.setLocation(leftMargin, 5 * rowStep + 28);
        
        getContentPane().add(jPanel1);
        
        jPanel1.add(okButton);
        jPanel1.add(cancelButton);
        jPanel1.add(helpButton);
        jPanel1.add(jLabel1);
        jPanel1.add(defaultDir1Field);
        jPanel1.add(jLabel2);
        jPanel1.add(defaultDir2Field);
        jPanel1.add(jLabel3);
        jPanel1.add(logFileDirField);
        jPanel1.add(jLabel4);
        jPanel1.add(acceptdB);
        jPanel1.add(jLabel5);
        jPanel1.add(tempDirField);
        jPanel1.add(jLabel6);
        jPanel1.add(equalityRetriesField);
        
        // The last row's field ends at y = 263. The fixed size and the earlier setResizable(false)
        // keep the absolute positions valid.
        setSize(new Dimension(450, 308));
    }
    
    //-------------------------------------------------------------------
    void cancelButton_actionPerformed(ActionEvent e)
    {
        // Closes without writing any property.
        this.setVisible(false);
        dispose();
    }
    
    //-------------------------------------------------------------------
    void okButton_actionPerformed(ActionEvent e)
    {
        try
        {
            // A value that is no number, or out of range, turns red
            acceptdB.setForeground(Color.red);
            // parseInt throws on blank or non-integer text, which skips to the catch and leaves
            // the field red. For example, "-60" passes, while "-40" fails the range check.
            int dB = Integer.parseInt(acceptdB.getText());
            if (dB > -50 || dB < -120)
            {
            	throw new Exception();
            }
            acceptdB.setForeground(Color.black);
            // The retries field is marked red only after the dB value has passed, so a failing
            // attempt leaves just the field that failed red.
            equalityRetriesField.setForeground(Color.red);
            int retries = Integer.parseInt(
            	equalityRetriesField.getText());
            // The accepted range is 1 to 10 inclusive.
            if (retries < 1 || retries > 10)
            {
            	throw new Exception();
            }
            equalityRetriesField.setForeground(Color.black);
            // Save nothing until every value is valid
            LikeCD.setProperty("defaultDir1", defaultDir1Field.getText());
            LikeCD.setProperty("defaultDir2", defaultDir2Field.getText());
            LikeCD.setProperty("logFileDir", logFileDirField.getText());
            LikeCD.setProperty("acceptdB", acceptdB.getText());
            LikeCD.setProperty("tempDirPath", tempDirField.getText());
            LikeCD.setProperty("equalityRetries",
                equalityRetriesField.getText());
            
            // Runs after all values are written, so the parent frame sees the new directory
            // settings.
            parent.setDefaultDirsIfWildCard();
            
            // The catch below swallows any exception from this block, including one thrown while
            // saving or while calling the parent, and in every such case the dialog stays open.
            this.setVisible(false);
            dispose();
        }
        catch (Exception ex)
        {
        }
    }
    
    //-----------------------------------------------------------------------
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel1 = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private JButton helpButton = new JButton();
    private JLabel jLabel1 = new JLabel();
    private JTextField defaultDir1Field = new JTextField();
    private JLabel jLabel2 = new JLabel();
    private JTextField defaultDir2Field = new JTextField();
    private JLabel jLabel3 = new JLabel();
    /**
     * Holds the accepted dB level text, which OK requires to be an integer from -120 to -50.
     */
    private JTextField acceptdB = new JTextField();
    /**
     * The owning frame, which is notified after a successful save.
     */
    private LikeCDFrame parent;
    private JLabel jLabel4 = new JLabel();
    private JTextField logFileDirField = new JTextField();
    private JLabel jLabel5 = new JLabel();
    private JTextField tempDirField = new JTextField();
    private JLabel jLabel6 = new JLabel();
    /**
     * Holds the retry count text, which OK requires to be an integer from 1 to 10 even when the
     * field is hidden.
     */
    private JTextField equalityRetriesField = new JTextField();
}
//-----------------------------------------------------------------------
