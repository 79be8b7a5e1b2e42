package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Random;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The comparison jobs, through the main window as LikeCD.main joins it. */
public class LikeCDFrameTest {
  static final AudioFormat CD = new AudioFormat(44100f, 16, 2, true, false);
  static final int SECOND = 176400;

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void demoSettings() {
    new File("VerifyCD.properties").delete();
  }

  /** Audio bytes that hold no 0, as a repeatable noise. */
  static byte[] noise(int length) {
    byte[] b = new byte[length];
    Random random = new Random(length);
    for (int i = 0; i < length; i++) b[i] = (byte) (1 + random.nextInt(255));
    return b;
  }

  static File wav(File file, AudioFormat format, byte[] data) throws IOException {
    AudioSystem.write(
        new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize()),
        AudioFileFormat.Type.WAVE, file);
    return file;
  }

  File wav(String name, byte[] data) throws IOException {
    return wav(new File(tmp.getRoot(), name), CD, data);
  }

  static byte[] join(byte[]... parts) {
    int n = 0;
    for (byte[] p : parts) n += p.length;
    byte[] all = new byte[n];
    n = 0;
    for (byte[] p : parts) {
      System.arraycopy(p, 0, all, n, p.length);
      n += p.length;
    }
    return all;
  }

  /** Starts a comparison from the frame's Start button and waits until it is done. */
  static LikeCDFrame compare(LikeCDFrame frame, String stream1, String stream2) throws Exception {
    frame.fileField1.setText(stream1);
    frame.fileField2.setText(stream2);
    frame.startButton.doClick();
    while (frame.startButton.getText().equals("Stop")) Thread.sleep(20);
    return frame;
  }

  static LikeCDFrame compare(File file1, File file2) throws Exception {
    return compare(new LikeCDFrame(new LikeCD()), file1.getPath(), file2.getPath());
  }

  @Test
  public void startShowsVersionAndDemoLicenceInTitle() {
    assertEquals("VerifyCD 1.5(demo) licensed to: demo", new LikeCDFrame(new LikeCD()).getTitle());
  }

  @Test(timeout = 60000)
  public void equalFilesAreReportedOkInResultsAndLog() throws Exception {
    byte[] audio = noise(SECOND);
    LikeCDFrame frame = compare(wav("a.wav", audio), wav("b.wav", audio));
    String results = frame.results.getText();
    assertTrue(results, results.contains("Files are equal."));
    assertTrue(frame.okLabel.getText().endsWith("OK"));
    String log = new String(Files.readAllBytes(new File("VerifyCD.log").toPath()));
    assertTrue(log, log.contains("Both files ended") && log.contains("Files are equal."));
  }

  @Test(timeout = 60000)
  public void aDifferingStretchIsReportedAndFails() throws Exception {
    byte[] audio = noise(2 * SECOND);
    byte[] changed = audio.clone();
    for (int i = SECOND / 2; i < SECOND / 2 + 4000; i++) changed[i] = (byte) (audio[i] == 1 ? 2 : 1);
    LikeCDFrame frame = compare(wav("a.wav", audio), wav("b.wav", changed));
    String results = frame.results.getText();
    assertTrue(results, results.contains("DIFFERENCE  at file1(0:00:500)"));
    assertTrue(results, results.contains("Equal again"));
    assertTrue(frame.okLabel.getText().endsWith("FAILED"));
  }
}
