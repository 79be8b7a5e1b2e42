/*
 * Drives the options, file list, licence and about dialogs without showing them. Each test builds
 * a dialog on a fresh main window, fills its private fields found by reflection, calls the button
 * handlers directly with a null event, and then checks the stored settings or the dialog's own
 * fields. Settings go through LikeCD's static properties, so the settings file is deleted before
 * each test to keep one test's values out of the next.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The dialogs' jobs, each dialog opened with the main window as its parent. */
public class DialogsTest {
  /**
   * A new folder for each test, removed after it, holds the files the tests write.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private LikeCDFrame frame;

  @Before
  public void demoFrame() {
    // The relative path means the settings file in the working directory; deleting it before the
    // frame is built lets each test start from default settings and the demo licence that the
    // title and about checks expect.
    new File("VerifyCD.properties").delete();
    frame = new LikeCDFrame(new LikeCD());
  }

  /**
   * getDeclaredField looks only at the object's own class, so the named field must be declared
   * there and not in a superclass. The cast is unchecked: a wrong type argument fails only where
   * the caller uses the value.
   */
  @SuppressWarnings("unchecked")
  static <T> T field(Object owner, String name) throws Exception {
    Field field = owner.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(owner);
  }

  static void type(Object owner, String name, String text) throws Exception {
    DialogsTest.<JTextComponent>field(owner, name).setText(text);
  }

  @Test
  public void optionsAreSavedAndABadDecibelLevelIsRefused() throws Exception {
    // The wildcard path is stored as the default for stream 1, and after OK it also appears in the
    // main window's first file field.
    String wildcard = new File(tmp.getRoot(), "track*.wav").getPath();
    OptionsDialog options = new OptionsDialog(frame);
    type(options, "defaultDir1Field", wildcard);
    type(options, "logFileDirField", tmp.getRoot().getPath());
    type(options, "acceptdB", "-60");
    options.okButton_actionPerformed(null);
    assertEquals(wildcard, LikeCD.getProperty("defaultDir1"));
    assertEquals(tmp.getRoot().getPath(), LikeCD.getProperty("logFileDir"));
    assertEquals("-60", LikeCD.getProperty("acceptdB"));
    assertEquals(wildcard, frame.fileField1.getText());

    // A second dialog starts from the saved values. OK with -40 only turns the field red and keeps
    // the stored -60.
    options = new OptionsDialog(frame);
    type(options, "acceptdB", "-40");
    options.okButton_actionPerformed(null);
    assertEquals(Color.red, DialogsTest.<JTextComponent>field(options, "acceptdB").getForeground());
    assertEquals("-60", LikeCD.getProperty("acceptdB"));
  }

  @Test
  public void browseArrangesTheChosenFilesIntoAList() throws Exception {
    for (String name : new String[] {"a.wav", "b.wav", "c.wav"}) tmp.newFile(name);
    MultiFileDialog dialog = new MultiFileDialog(frame);
    dialog.setDirectory(tmp.getRoot());
    dialog.addAllButton_actionPerformed(null);
    // Add all puts the three files in the list; splitting the ";"-joined result gives their paths
    // in list order.
    String[] files = dialog.getSelectedFilesAsString().split(";");
    assertEquals(3, files.length);
    JList list = field(dialog, "fileList");
    // With entries 0,1,2: up moves entry 2 to index 1, down moves it back to 2, and up again
    // leaves the order 0,2,1.
    list.setSelectedIndex(2);
    dialog.upButton_actionPerformed(null);
    dialog.downButton_actionPerformed(null);
    dialog.upButton_actionPerformed(null);
    assertEquals(files[0] + ";" + files[2] + ";" + files[1], dialog.getSelectedFilesAsString());
    // Remove takes the selected entry, which after the moves is files[2] at index 1.
    dialog.removeButton_actionPerformed(null);
    assertEquals(files[0] + ";" + files[1], dialog.getSelectedFilesAsString());
    dialog.cancelButton_actionPerformed(null);
    assertTrue(dialog.wasCancelled());
    // Closing the window after OK still has to report the dialog as cancelled.
    dialog.okButton_actionPerformed(null);
    dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
    assertTrue(dialog.wasCancelled());
  }

  @Test
  public void licenceKeyDataHoldsWhatWasEntered() throws Exception {
    EnterLicenseDataDialog dialog = new EnterLicenseDataDialog(frame);
    type(dialog, "mail", "ann@example.org");
    type(dialog, "name", "Ann");
    type(dialog, "company", "Studio");
    DialogsTest.<JRadioButton>field(dialog, "professional").setSelected(true);
    // The data key built from the fields goes into jEditorPane1. LikeCD.read turns it back into
    // lines ending with mail, name, company, the 3 expected for the professional choice, 1.0 and
    // the user's login name.
    dialog.calculateDataKey_actionPerformed(null);
    String data = LikeCD.read(DialogsTest.<JTextComponent>field(dialog, "jEditorPane1").getText());
    assertTrue(data, data.endsWith("\nann@example.org\nAnn\nStudio\n3\n1.0\n" + System.getProperty("user.name")));
    assertTrue(LikeCD.logInfo(data));
  }

  @Test
  public void aNewLicenceKeyIsStoredAndTheTitleFollows() throws Exception {
    LicenseDialog dialog = new LicenseDialog(frame);
    // The added key is stored and read back unchanged, and a window built afterwards shows the
    // title without the demo suffix.
    type(dialog, "jEditorPane1", "00ff00ff");
    dialog.addKey_actionPerformed(null);
    assertEquals("00ff00ff", LikeCD.getKey());
    assertEquals("VerifyCD 1.5", new LikeCDFrame(new LikeCD()).getTitle());

    // An empty key brings back the demo type in the dialog and the demo title in the existing
    // frame.
    type(dialog, "jEditorPane1", "");
    dialog.addKey_actionPerformed(null);
    assertEquals("License type: Demo", DialogsTest.<JLabel>field(dialog, "type").getText());
    assertEquals("VerifyCD 1.5(demo) licensed to: demo", frame.getTitle());
  }

  @Test
  public void aboutShowsSupportAddressAndLicenceType() throws Exception {
    // With the settings file deleted, the about text must show the support address and the demo
    // licence type.
    String text = DialogsTest.<JTextComponent>field(new AboutDialog(frame), "aboutText").getText();
    assertTrue(text, text.contains("support@vendor.example"));
    assertTrue(text, text.contains("Demo"));
  }
}
