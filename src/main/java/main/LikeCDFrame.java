/*
 * Builds a fixed-layout Swing window that compares two sound streams and runs the comparison on a
 * background thread. Stream 1 can come from files or, when readers are found, from a CD reader;
 * stream 2 always comes from files. Start creates a fresh LikeCD, gives it file arrays parsed from
 * wildcard patterns or semicolon lists, passes it this frame, and starts a thread whose run calls
 * likeCD.start. The engine reports back through setTime, setFormat1, setFormat2, setResult,
 * resultAppendLine and setFinished. The start button's label ("Start", "Stop" or "Close") selects
 * what the next click does, and closing the window deletes the ripped temp wav file and exits the
 * JVM.
 */
package main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class LikeCDFrame extends JFrame implements Runnable {
  /**
   * Each dialog falls back to the other's current directory when its own default-directory
   * property is blank, so both browse buttons tend to open in the same place.
   */
  private MultiFileDialog fileDialog1;
  private MultiFileDialog fileDialog2;
  /**
   * Replaced by a fresh instance on every Start; run and Dispose use whichever instance was set
   * last.
   */
  private LikeCD likeCD;

  public LikeCDFrame(LikeCD likeCD) {
    // The relative icon path is resolved against the process working directory.
    this.setIconImage(Toolkit.getDefaultToolkit().createImage("doc/VerifyCD.gif"));
    // With no layout manager, every component is placed by its own setBounds in pixels; 733x486 is
    // the content size before addNotify adds the insets.
    getContentPane().setLayout(null);
    setSize(733, 486);
    setVisible(false);
    setResizable(false);
    homepage.setText("www.vendor.example/VerifyCD");
    homepage.setForeground(Color.BLUE);
    homepage.addMouseListener(
        new MouseListener() {
          public void mousePressed(MouseEvent mouseEvent) {}

          public void mouseClicked(MouseEvent mouseEvent) {
            openBrowser("http://www.vendor.example/VerifyCD");
          }

          public void mouseReleased(MouseEvent mouseEvent) {}

          public void mouseEntered(MouseEvent mouseEvent) {}

          public void mouseExited(MouseEvent mouseEvent) {}
        });
    getContentPane().add(homepage);
    homepage.setBounds(8, 460, 400, 24);
    homepage.setFont(new Font("SansSerif", Font.PLAIN, 12));
    JLabel1.setText("Sound Stream 1");
    getContentPane().add(JLabel1);
    JLabel1.setBounds(116, 44, 100, 20);
    getContentPane().add(fileField1);
    fileField1.setBounds(220, 44, 380, 20);
    browseButton1.setText("Browse");
    browseButton1.setActionCommand("...");
    getContentPane().add(browseButton1);
    browseButton1.setBounds(612, 44, 84, 20);
    streamChooser.addItem("File");
    streamChooser.addItem("CD Reader");
    streamChooser.setBounds(7, 44, 90, 20);
    // Index 0 (File) shows the file field, browse button and format label; index 1 (CD Reader)
    // hides them and shows the reader list and progress bar, which sit on the same bounds as
    // fileField1 and formatLabel1.
    streamChooser.addActionListener(
        new ActionListener() {
          public void actionPerformed(ActionEvent ev) {
            if (streamChooser.getSelectedIndex() == 0) {
              fileField1.setVisible(true);
              browseButton1.setVisible(true);
              formatLabel1.setVisible(true);
              cdProgress1.setVisible(false);
              cdChooser.setVisible(false);
            } else {
              fileField1.setVisible(false);
              browseButton1.setVisible(false);
              formatLabel1.setVisible(false);
              cdProgress1.setVisible(true);
              cdChooser.setVisible(true);
            }
          }
        });

    getContentPane().add(streamChooser);
    streamChooser.setVisible(true);

    // Lists the CD readers through a CDRipper built from properties; with no readers the stream
    // chooser is hidden and stream 1 stays on File. Any exception is swallowed, so the reader list
    // stays empty and cdChooser is not added to the pane.
    try {
      CDRipper cdRipper =
          new CDRipper(LikeCD.getProperty("cdRipperPath"), LikeCD.getProperty("tempDirPath"));
      String[] ar = cdRipper.getCDReaders();
      for (int i = 0; i < ar.length; ++i) {
        cdChooser.addItem(ar[i]);
      }

      cdChooser.setBounds(220, 44, 380, 20);
      cdChooser.setVisible(false);
      getContentPane().add(cdChooser);
      if (ar.length == 0) {
        streamChooser.setVisible(false);
      }
    } catch (Exception ex) {
    }

    getContentPane().add(cdProgress1);
    cdProgress1.setBounds(116, 68, 484, 17);
    cdProgress1.setMinimum(0);
    // The public progress bar spans 0 to 1000, so whoever sets its value must scale to that range.
    cdProgress1.setMaximum(1000);
    cdProgress1.setVisible(false);
    JLabel2.setText("Sound Stream 2");
    getContentPane().add(JLabel2);
    JLabel2.setBounds(116, 91, 100, 20);
    getContentPane().add(fileField2);
    fileField2.setBounds(220, 91, 380, 20);
    browseButton2.setText("Browse");
    browseButton2.setActionCommand("...");
    getContentPane().add(browseButton2);
    browseButton2.setBounds(612, 91, 84, 20);
    getContentPane().add(formatLabel1);
    formatLabel1.setBounds(116, 68, 571, 17);
    getContentPane().add(formatLabel2);
    formatLabel2.setBounds(116, 115, 571, 17);
    time.setText("0:00:000");
    getContentPane().add(time);
    time.setFont(new Font("Dialog", Font.BOLD, 24));
    time.setBounds(36, 152, 256, 41);
    getContentPane().add(idLabel);
    idLabel.setBounds(295, 164, 75, 17);
    idLabel.setText("Optional ID");
    getContentPane().add(idField);
    idField.setBounds(375, 162, 100, 20);
    getContentPane().add(okLabel);
    okLabel.setBounds(480, 152, 100, 41);
    okLabel.setFont(new Font("Dialog", Font.BOLD, 24));
    okLabel.setHorizontalAlignment(SwingConstants.CENTER);
    startButton.setText("Start");
    startButton.setActionCommand("Start");
    getContentPane().add(startButton);
    startButton.setFont(new Font("Dialog", Font.BOLD, 18));
    startButton.setBounds(591, 156, 105, 36);
    collectEnvironmentDataButton.setText("Enter Data For License Key");
    getContentPane().add(collectEnvironmentDataButton);
    collectEnvironmentDataButton.setFont(new Font("Dialog", Font.BOLD, 12));
    collectEnvironmentDataButton.setBounds(7, 8, 230, 26);
    licenseButton.setText("Set New License Key");
    getContentPane().add(licenseButton);
    licenseButton.setFont(new Font("Dialog", Font.BOLD, 12));
    licenseButton.setBounds(247, 8, 170, 26);
    optionsButton.setText("Options");
    getContentPane().add(optionsButton);
    optionsButton.setFont(new Font("Dialog", Font.BOLD, 12));
    optionsButton.setBounds(427, 8, 99, 26);
    helpButton.setText("Help");
    getContentPane().add(helpButton);
    helpButton.setFont(new Font("Dialog", Font.BOLD, 12));
    helpButton.setBounds(536, 8, 90, 26);
    aboutButton.setText("About");
    getContentPane().add(aboutButton);
    aboutButton.setFont(new Font("Dialog", Font.BOLD, 12));
    aboutButton.setBounds(636, 8, 90, 26);
    JScrollPane1.setOpaque(true);
    getContentPane().add(JScrollPane1);
    JScrollPane1.setBounds(36, 204, 660, 252);
    JScrollPane1.getViewport().add(results);
    results.setBounds(0, 0, 656, 249);
    results.setFont(new Font("Monospaced", Font.PLAIN, 12));

    // One listener serves all eight buttons and dispatches by comparing the event source with each
    // button.
    SymAction lSymAction = new SymAction();
    browseButton1.addActionListener(lSymAction);
    browseButton2.addActionListener(lSymAction);
    startButton.addActionListener(lSymAction);
    licenseButton.addActionListener(lSymAction);
    collectEnvironmentDataButton.addActionListener(lSymAction);
    helpButton.addActionListener(lSymAction);
    aboutButton.addActionListener(lSymAction);
    optionsButton.addActionListener(lSymAction);

    SymWindow aSymWindow = new SymWindow(this);
    addWindowListener(aSymWindow);

    fileDialog1 = new MultiFileDialog(this);
    fileDialog2 = new MultiFileDialog(this);

    // The no-argument overload builds the title from the license data; the one-argument JFrame
    // overload is what sets it.
    setTitle();

    this.likeCD = likeCD;

    // Centers the frame, clamped to the screen size; setVisible(true) later moves it to 50,50
    // anyway.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = this.getSize();
    if (frameSize.height > screenSize.height) frameSize.height = screenSize.height;
    if (frameSize.width > screenSize.width) frameSize.width = screenSize.width;
    this.setLocation(
        (screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);

    setDefaultDirsIfWildCard();
  }

  /**
   * Every show moves the frame to 50,50, overriding the centering done in the constructor.
   */
  public void setVisible(boolean b) {
    if (b) this.setLocation(50, 50);
    super.setVisible(b);
  }

  /**
   * The size is read before super.addNotify so the insets, known only once the peer exists, can be
   * added to the intended content size. For example, insets of 30 top and 4 on each other side
   * turn 733x486 into 741x520. The flag makes this happen only once, so a repeated addNotify does
   * not grow the frame again.
   */
  public void addNotify() {
    // Record the size of the window prior to calling parents addNotify.
    Dimension size = getSize();

    super.addNotify();

    if (frameSizeAdjusted) return;
    frameSizeAdjusted = true;

    // Adjust size of frame according to the insets and menu bar
    Insets insets = getInsets();
    javax.swing.JMenuBar menuBar = getRootPane().getJMenuBar();
    int menuBarHeight = 0;
    if (menuBar != null) menuBarHeight = menuBar.getPreferredSize().height;
    setSize(
        insets.left + insets.right + size.width,
        insets.top + insets.bottom + size.height + menuBarHeight);
  }

  // Used by addNotify
  boolean frameSizeAdjusted = false;

  javax.swing.JLabel homepage = new javax.swing.JLabel();
  javax.swing.JComboBox streamChooser = new javax.swing.JComboBox();
  javax.swing.JLabel JLabel1 = new javax.swing.JLabel();
  javax.swing.JTextField fileField1 = new javax.swing.JTextField();
  javax.swing.JButton browseButton1 = new javax.swing.JButton();
  javax.swing.JComboBox cdChooser = new javax.swing.JComboBox();
  /**
   * Public so code outside the frame can update the CD progress directly.
   */
  public javax.swing.JProgressBar cdProgress1 = new javax.swing.JProgressBar();
  javax.swing.JLabel JLabel2 = new javax.swing.JLabel();
  javax.swing.JTextField fileField2 = new javax.swing.JTextField();
  javax.swing.JButton browseButton2 = new javax.swing.JButton();
  javax.swing.JLabel formatLabel1 = new javax.swing.JLabel();
  javax.swing.JLabel formatLabel2 = new javax.swing.JLabel();
  javax.swing.JLabel time = new javax.swing.JLabel();
  javax.swing.JLabel idLabel = new javax.swing.JLabel();
  javax.swing.JTextField idField = new javax.swing.JTextField();
  javax.swing.JLabel okLabel = new javax.swing.JLabel();
  javax.swing.JButton startButton = new javax.swing.JButton();
  javax.swing.JButton licenseButton = new javax.swing.JButton();
  javax.swing.JButton collectEnvironmentDataButton = new javax.swing.JButton();
  javax.swing.JButton optionsButton = new javax.swing.JButton();
  javax.swing.JButton helpButton = new javax.swing.JButton();
  javax.swing.JButton aboutButton = new javax.swing.JButton();
  javax.swing.JScrollPane JScrollPane1 = new javax.swing.JScrollPane();
  javax.swing.JEditorPane results = new javax.swing.JEditorPane();

  class SymAction implements java.awt.event.ActionListener {
    public void actionPerformed(java.awt.event.ActionEvent event) {
      Object object = event.getSource();
      if (object == browseButton1) browseButton1_actionPerformed(event);
      else if (object == browseButton2) browseButton2_actionPerformed(event);
      else if (object == startButton) startButton_actionPerformed(event);
      else if (object == licenseButton) licenseButton_actionPerformed(event);
      else if (object == collectEnvironmentDataButton)
        collectEnvironmentDataButton_actionPerformed(event);
      else if (object == optionsButton) optionsButton_actionPerformed(event);
      else if (object == helpButton) helpButton_actionPerformed(event);
      else if (object == aboutButton) aboutButton_actionPerformed(event);
    }
  }

  /**
   * A blank defaultDir1, or a failure reading it, opens the dialog in fileDialog2's directory. On
   * confirmation the selection is stored as an absolute path, and any error while doing so leaves
   * the field unchanged.
   */
  void browseButton1_actionPerformed(ActionEvent ev) {
    String defaultDir = "";
    try {
      defaultDir = LikeCD.getProperty("defaultDir1");
    } catch (Exception ee) {
    }
    if (defaultDir.trim().equals("")) {
      fileDialog1.setDirectory(fileDialog2.getDirectory());
    } else {
      fileDialog1.setDirectory(new File(defaultDir));
    }
    fileDialog1.show();
    if (!fileDialog1.wasCancelled()) {
      try {
        fileField1.setText(new File(fileDialog1.getSelectedFilesAsString()).getAbsolutePath());
      } catch (Exception ex) {
      }
    }
  }
  /**
   * Mirror of browseButton1_actionPerformed, using defaultDir2 and falling back to fileDialog1's
   * directory.
   */
  void browseButton2_actionPerformed(ActionEvent ev) {
    String defaultDir = "";
    try {
      defaultDir = LikeCD.getProperty("defaultDir2");
    } catch (Exception ee) {
    }
    if (defaultDir.trim().equals("")) {
      fileDialog2.setDirectory(fileDialog1.getDirectory());
    } else {
      fileDialog2.setDirectory(new File(defaultDir));
    }
    fileDialog2.show();
    if (!fileDialog2.wasCancelled()) {
      try {
        fileField2.setText(new File(fileDialog2.getSelectedFilesAsString()).getAbsolutePath());
      } catch (Exception ex) {
      }
    }
  }

  void startButton_actionPerformed(ActionEvent ev) {
    // The button's current label, not the action command, chooses the branch, because the label is
    // switched between Start and Stop.
    String command = ((JButton) ev.getSource()).getText();

    if (command.equals("Start")) {
      results.setText("");
      resultAppendLine("Starting...");
      // A new engine per run, so no state carries over from a previous comparison or from the
      // instance passed to the constructor.
      likeCD = new LikeCD();
      if (streamChooser.getSelectedIndex() == 1) { // CD Reader
        // In CD mode, field 1 is overwritten with the ripper's temp wav path, so the parsing below
        // yields that single file.
        File wavFile = new File(likeCD.cdRipper.tempDirFile, CDRipper.tempfileName);
        fileField1.setText(wavFile.getAbsolutePath());
        likeCD.setReadFromCD(true);
        likeCD.setCDReaderIndex(cdChooser.getSelectedIndex());
      } else { // File
        likeCD.setReadFromCD(false);
      }

      String f1 = fileField1.getText();
      File[] file1 = null;
      // A * or ? anywhere marks the text as a wildcard pattern; otherwise it is split on
      // semicolons, and empty text gives a null array.
      if ((f1.indexOf("*") != -1) || (f1.indexOf("?") != -1)) {
        file1 = LikeCD.makeFileListFromWildCard(f1);
      } else {
        file1 = makeFileArrayFromSemicolonList(f1);
      }
      likeCD.setFile1(file1);

      String f2 = fileField2.getText();
      File[] file2 = null;
      if ((f2.indexOf("*") != -1) || (f2.indexOf("?") != -1)) {
        file2 = LikeCD.makeFileListFromWildCard(f2);
      } else {
        file2 = makeFileArrayFromSemicolonList(f2);
      }
      likeCD.setFile2(file2);

      likeCD.setLikeCDFrame(this);

      // The label is switched before the thread starts, so a second click reaches the Stop branch
      // while the comparison runs.
      startButton.setText("Stop");
      (new Thread(this)).start();
    } else if (command.equals("Stop")) {
      // Asks the engine to stop and resets the label at once rather than waiting for setFinished.
      likeCD.setStop();
      startButton.setText("Start");
    } else if (command.equals("Close")) {
      Dispose();
    }
  }
  /**
   * Deletes the temp wav whether or not CD mode was used, then ends the whole JVM.
   */
  private void Dispose() {
    File wavFile = new File(likeCD.cdRipper.tempDirFile, CDRipper.tempfileName);
    wavFile.delete();
    System.exit(0);
  }

  void licenseButton_actionPerformed(ActionEvent ev) {
    (new LicenseDialog(this)).setVisible(true);
  }
  void collectEnvironmentDataButton_actionPerformed(ActionEvent ev) {
    (new EnterLicenseDataDialog(this)).setVisible(true);
  }

  void helpButton_actionPerformed(ActionEvent ev) {
    // A relative path: on the Mac, openBrowser turns it into a web-site URL; elsewhere it is
    // passed on unchanged.
    openBrowser("doc/Help.htm");
  }
  void aboutButton_actionPerformed(ActionEvent ev) {
    (new AboutDialog(this)).setVisible(true);
  }

  void optionsButton_actionPerformed(ActionEvent ev) {
    (new OptionsDialog(this)).setVisible(true);
  }

  /**
   * Called by the engine when a run ends, so the next click starts again.
   */
  public void setFinished() {
    startButton.setText("Start");
  }
  /**
   * Shows elapsed time and total, for example "0:12:345 / 3:05:000".
   */
  public void setTime(String time_, String duration_) {
    time.setText(time_ + " / " + duration_);
  }
  public void setFormat1(String s) {
    formatLabel1.setText(s);
  }
  public void setFormat2(String s) {
    formatLabel2.setText(s);
  }

  /**
   * Rebuilds the whole text on each append, so the cost grows with the length of the log.
   */
  public void resultAppendLine(String s) {
    results.setText(results.getText() + s + "\n");
  }

  /**
   * Body of the thread started by Start; the comparison runs off the event thread.
   */
  public void run() {
    likeCD.start();
  }

  /**
   * Reacts only to closing events whose source is the frame it was built for.
   */
  static class SymWindow extends java.awt.event.WindowAdapter {
    LikeCDFrame adaptee;
    SymWindow(LikeCDFrame adaptee_) {
      adaptee = adaptee_;
    }
    public void windowClosing(java.awt.event.WindowEvent event) {
      Object object = event.getSource();
      if (object == adaptee) adaptee.LikeCDFrame_windowClosing(event);
    }
  }

  void LikeCDFrame_windowClosing(java.awt.event.WindowEvent event) {
    Dispose();
  }

  /**
   * StringTokenizer skips empty tokens and each token is trimmed, so " a.wav ;; b.wav" gives two
   * files, a.wav and b.wav. A single space is not equal to "", so it gives one File with an empty
   * path.
   */
  static File[] makeFileArrayFromSemicolonList(String s) {
    if ((s == null) || (s.equals(""))) return null;
    StringTokenizer st = new StringTokenizer(s, ";");
    ArrayList al = new ArrayList();
    while (st.hasMoreTokens()) {
      al.add(new File(st.nextToken().trim()));
    }
    File[] ff = new File[al.size()];
    al.toArray(ff);
    return ff;
  }

  /**
   * Element 3 of the log info is the license level ("1" light, "2" normal, "3" professional,
   * anything else demo) and element 1 is the licensee. Any exception, such as a missing key or a
   * short array, falls back to the plain version title.
   */
  public void setTitle() {
    try {
      String[] lda = LikeCD.getLogInfo(LikeCD.getKey());
      String level_string = lda[3];
      if (level_string.equals("1")) level_string = "light";
      else if (level_string.equals("2")) level_string = "normal";
      else if (level_string.equals("3")) level_string = "professional";
      else level_string = "demo";
      setTitle(
          "VerifyCD "
              + LikeCD.versionString
              + "("
              + level_string
              + ") licensed to: "
              + LikeCD.getLogInfo(LikeCD.getKey())[1]);
    } catch (Exception ex) {
      setTitle("VerifyCD " + LikeCD.versionString);
    }
  }

  public void setResult(String s) {
    okLabel.setText(s);
  }

  /**
   * Only defaults containing * or ? go into the text fields as patterns; plain directories are
   * used only as starting folders by the browse handlers.
   */
  public void setDefaultDirsIfWildCard() {

    String defDir1 = LikeCD.getProperty("defaultDir1");
    String defDir2 = LikeCD.getProperty("defaultDir2");
    if ((defDir1.indexOf("*") != -1) || (defDir1.indexOf("?") != -1)) {
      fileField1.setText(defDir1);
    }
    if ((defDir2.indexOf("*") != -1) || (defDir2.indexOf("?") != -1)) {
      fileField2.setText(defDir2);
    }
  }

  static {
    // Runs once when the class loads, before any component is created, so the look and feel
    // applies to the whole window; a failure keeps the default look.
    if (LikeCD.isWindows()) {
      try {
        UIManager.setLookAndFeel("com.stefankrause.xplookandfeel.XPLookAndFeel");
      } catch (Exception e) {
      }
    }
  }

  public static void openBrowser(String urlString) {
    try {
      String fullUrlString = urlString;
      // On Mac, relative paths are opened from the web site
      if (!urlString.startsWith("http://") && LikeCD.isMac()) {
        fullUrlString = "http://www.vendor.example/VerifyCD/" + urlString;
      }
      BrowserLauncher.openURL(fullUrlString);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
