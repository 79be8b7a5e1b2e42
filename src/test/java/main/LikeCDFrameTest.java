/*
 * Runs whole comparisons the way a user would. Tests write WAV files of seeded noise into a
 * temporary folder, put their paths into the main window's fields and click Start. Since Start
 * returns before the comparison ends, each test polls until the button no longer reads Stop, then
 * checks the results text, the OK label, the log file or the title. Settings and the licence key
 * are static in LikeCD, so the settings file is deleted before each test and set again where a
 * test needs it.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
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
  /**
   * CD audio has 44100 frames a second, each of two signed 16-bit little-endian samples, 4 bytes a
   * frame, so SECOND = 44100 × 4 = 176400 bytes is one second.
   */
  static final AudioFormat CD = new AudioFormat(44100f, 16, 2, true, false);
  static final int SECOND = 176400;

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void demoSettings() {
    new File("VerifyCD.properties").delete();
  }

  /** Audio bytes that hold no 0, as a repeatable noise. */
  static byte[] noise(int length) {
    // Values 1 to 255 keep every byte non-zero, so no stretch reads as silence. Seeding with the
    // length means calls with equal lengths give equal bytes.
    byte[] b = new byte[length];
    Random random = new Random(length);
    for (int i = 0; i < length; i++) b[i] = (byte) (1 + random.nextInt(255));
    return b;
  }

  /**
   * The frame count is the byte count divided by the frame size, e.g. 176400 / 4 = 44100 frames
   * for one second of CD audio.
   */
  static File wav(File file, AudioFormat format, byte[] data) throws IOException {
    AudioSystem.write(
        new AudioInputStream(new ByteArrayInputStream(data), format, data.length / format.getFrameSize()),
        AudioFileFormat.Type.WAVE, file);
    return file;
  }

  File wav(String name, byte[] data) throws IOException {
    return wav(new File(tmp.getRoot(), name), CD, data);
  }

  /**
   * The first pass sizes the result, and the second copies each part in order after the ones
   * before it.
   */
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
    // The file fields must be set before the click, because the comparison reads them when it
    // starts.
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
    // Bytes from SECOND / 2 = 88200, at 0.5 s, are changed, so the difference is reported at
    // 0:00:500. The 4000 changed bytes are 1000 frames, and each changed byte differs from its
    // original and stays non-zero.
    for (int i = SECOND / 2; i < SECOND / 2 + 4000; i++) changed[i] = (byte) (audio[i] == 1 ? 2 : 1);
    LikeCDFrame frame = compare(wav("a.wav", audio), wav("b.wav", changed));
    String results = frame.results.getText();
    assertTrue(results, results.contains("DIFFERENCE  at file1(0:00:500)"));
    assertTrue(results, results.contains("Equal again"));
    assertTrue(frame.okLabel.getText().endsWith("FAILED"));
  }

  /**
   * An empty result asks for an empty OK label, as when no comparison ran. Otherwise the label
   * must end with ">" followed by the result.
   */
  static void assertReport(LikeCDFrame frame, String result, String... lines) {
    String results = frame.results.getText();
    for (String line : lines) assertTrue(results, results.contains(line));
    String label = frame.okLabel.getText();
    assertTrue(label, result.isEmpty() ? label.isEmpty() : label.endsWith(">" + result));
  }

  @Test(timeout = 60000)
  public void anInsertedPauseKeepsFilesEqual() throws Exception {
    byte[] audio = noise(2 * SECOND);
    // SECOND / 5 = 35280 zero bytes, 0.2 s, are inserted after the first second, so a pause is
    // expected at 0:01:000 with length 0:00:200.
    byte[] paused = join(Arrays.copyOf(audio, SECOND), new byte[SECOND / 5], Arrays.copyOfRange(audio, SECOND, 2 * SECOND));
    assertReport(compare(wav("a.wav", audio), wav("b.wav", paused)), "OK",
        "Pause detected in file2 at 0:01:000. Length=0:00:200.", "Files are equal.");
  }

  @Test(timeout = 60000)
  public void theEndOfTheLongerFileIsSilenceOrItsPeakIsMeasured() throws Exception {
    byte[] audio = noise(SECOND);
    File a = wav("a.wav", audio);
    // Half a second of zeros after the shared audio counts as silence, so the result stays OK.
    assertReport(compare(a, wav("silence.wav", join(audio, new byte[SECOND / 2]))), "OK",
        "Pause detected in file2 at 0:01:000. Length 0:00:500.", "Files are equal.");
    byte[] loud = new byte[SECOND / 2];
    // Only the high bytes are set, so each sample is 0x4000 = 16384 of 32768: 50%, and
    // 20·log10(0.5) ≈ -6 dB.
    for (int i = 1; i < loud.length; i += 2) loud[i] = 0x40;
    assertReport(compare(a, wav("loud.wav", join(audio, loud))), "FAILED",
        "File1 ended before file2", "is NOT silence.", "The peak sample in the remaining part is 50% or -6 dB.");
    byte[] quiet = new byte[SECOND / 2];
    // Only the low bytes are set, so each sample is 40: 40/32768 rounds to 0%, and
    // 20·log10(40/32768) ≈ -58 dB. That is below the -50 limit set next, so the longer file's tail
    // is accepted with OK?.
    for (int i = 0; i < quiet.length; i += 2) quiet[i] = 40;
    LikeCD.setProperty("acceptdB", "-50");
    assertReport(compare(wav("quiet.wav", join(audio, quiet)), a), "OK?",
        "File2 ended before file1", "0% or -58 dB.", "Files are equal except at the end.");
  }

  @Test(timeout = 60000)
  public void differentFormatsAreNotCompared() throws Exception {
    // 8-bit unsigned mono against CD audio: no comparison is made and the label stays empty.
    File mono8 = wav(new File(tmp.getRoot(), "mono8.wav"), new AudioFormat(44100f, 8, 1, false, false), noise(SECOND));
    assertReport(compare(mono8, wav("b.wav", noise(SECOND))), "", "Files have different audio formats!");
  }

  @Test(timeout = 60000)
  public void emptyFieldsAndMissingFilesAreReported() throws Exception {
    // Empty fields must be refused before any file is opened.
    LikeCDFrame frame = compare(new LikeCDFrame(new LikeCD()), "", "");
    assertReport(frame, "", "Two valid sound files or wildcards must be given!");
    File missing = new File(tmp.getRoot(), "missing.wav");
    compare(frame, missing.getPath(), wav("b.wav", noise(SECOND)).getPath());
    assertReport(frame, "", missing.getPath());
    LikeCD.setKey("00ff00ff"); // a key that cannot be read
    File b = wav("b.wav", noise(SECOND));
    compare(frame, b.getPath(), b.getPath());
    // With this key the run fails with an exception whose text is shown in the results, and no
    // result label is set.
    assertReport(frame, "", "java.lang.Exception: Failed");
  }

  @Test(timeout = 60000)
  public void aStreamOfSeveralFilesEqualsTheFileThatHoldsThemAll() throws Exception {
    byte[] audio = noise(2 * SECOND);
    File whole = wav("whole.wav", audio);
    File part1 = wav("part1.wav", Arrays.copyOf(audio, SECOND));
    File part2 = wav("part2.wav", Arrays.copyOfRange(audio, SECOND, 2 * SECOND));
    // Concatenating a File with a string uses its path, so stream 1 is the two parts joined with
    // ";", which the report must echo.
    LikeCDFrame frame = compare(new LikeCDFrame(new LikeCD()), part1 + ";" + part2, whole.getPath());
    assertReport(frame, "OK", "Comparing " + part1 + ";" + part2, "Files are equal.");
    // A wildcard in stream 2 must pick up both parts and be compared the same way.
    compare(frame, whole.getPath(), new File(tmp.getRoot(), "part*.wav").getPath());
    assertReport(frame, "OK", "Files are equal.");
  }

  @Test(timeout = 60000)
  public void aRawCdImageEqualsTheWavOfItsSamples() throws Exception {
    byte[] audio = noise(SECOND);
    File image = tmp.newFile("track.img");
    // The .img holds raw samples without a header, so MultiAudioInputStream reads it as CD audio:
    // 176400 / 4 = 44100 frames.
    Files.write(image.toPath(), audio);
    assertReport(compare(image, wav("b.wav", audio)), "OK", "Files are equal.");
  }

  @Test(timeout = 60000)
  public void theOptionalIdNamesTheLogFileInTheLogFolder() throws Exception {
    // The id given in the window names the log file, which is written in the log folder set here.
    LikeCD.setProperty("logFileDir", tmp.getRoot().getPath());
    LikeCDFrame frame = new LikeCDFrame(new LikeCD());
    frame.idField.setText("disc42");
    File a = wav("a.wav", noise(SECOND));
    compare(frame, a.getPath(), a.getPath());
    String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "disc42.log").toPath()));
    assertTrue(log, log.contains("Files are equal."));
    // The id field must be empty again after the run.
    assertEquals("", frame.idField.getText());
  }

  @Test(timeout = 120000)
  public void demoModeStopsAfterFiveMinutesOfAudio() throws Exception {
    // 8-bit mono at 8000 Hz is 8000 bytes a second, so 8000 × 301 bytes is one second over five
    // minutes.
    File a = wav(new File(tmp.getRoot(), "long.wav"), new AudioFormat(8000f, 8, 1, false, false), noise(8000 * 301));
    assertReport(compare(a, a), "", "Time limit for DEMO mode is reached. Comparison stopped.");
  }

  @Test(timeout = 120000)
  public void stopEndsARunningComparison() throws Exception {
    // 290 seconds stays under the five-minute demo limit, so only the Stop click can end the run
    // early.
    File a = wav("long.wav", noise(SECOND * 290));
    LikeCDFrame frame = new LikeCDFrame(new LikeCD());
    frame.fileField1.setText(a.getPath());
    frame.fileField2.setText(a.getPath());
    frame.startButton.doClick();
    while (!frame.time.getText().contains("/")) Thread.sleep(5);
    // Once the time label shows progress, a second click on the same button stops the comparison.
    // The report must still say OK but never reach both files' end.
    frame.startButton.doClick();
    while (!frame.results.getText().contains("Finished at")) Thread.sleep(20);
    assertReport(frame, "OK", "Files are equal.");
    assertFalse(frame.results.getText().contains("Both files ended"));
  }

  @Test(timeout = 60000)
  public void aTrackReadFromTheCdIsComparedWithStream2() throws Exception {
    File disc = new File("disc");
    disc.mkdirs();
    // Two tracks are written into a "disc" folder in the working directory, and the chooser is
    // expected to list two entries. The second track is compared as stream 1 with the same file
    // given as stream 2.
    wav(new File(disc, "1.wav"), CD, noise(SECOND / 2));
    File track = wav(new File(disc, "2.wav"), CD, noise(SECOND + 1000));
    LikeCD.setProperty("cdRipperPath", new File("../stubs/cdripper").getAbsolutePath());
    LikeCDFrame frame = new LikeCDFrame(new LikeCD());
    assertEquals(2, frame.cdChooser.getItemCount());
    frame.streamChooser.setSelectedIndex(1);
    frame.cdChooser.setSelectedIndex(1);
    assertReport(compare(frame, "", track.getPath()), "OK", "Reading CD...", "Files are equal.");
    // After a full read, the CD progress bar must stand at its maximum, and the read audio must be
    // left in temp/cd.wav.
    assertEquals(frame.cdProgress1.getMaximum(), frame.cdProgress1.getValue());
    assertTrue(new File("temp/cd.wav").isFile());

    File failing = tmp.newFile("ripper");
    // The script answers calls with one or two arguments and exits with 3 on any other. The
    // expected message reports that exit value, and no result label is set.
    Files.write(failing.toPath(), "#!/bin/sh\ncase $# in 1) echo A;; 2) echo Start:0; echo End:10;; *) exit 3;; esac\n".getBytes());
    failing.setExecutable(true);
    LikeCD.setProperty("cdRipperPath", failing.getPath());
    frame = new LikeCDFrame(new LikeCD());
    frame.streamChooser.setSelectedIndex(1);
    assertReport(compare(frame, "", track.getPath()), "", "Error reading CD: The CD ripper ended with exit value 3");
  }
}
