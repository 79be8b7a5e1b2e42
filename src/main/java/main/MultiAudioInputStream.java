package main;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * The audio data of several files, one after another, as one stream
 */
public class MultiAudioInputStream extends InputStream
{
  private AudioInputStream[] audioStreams;
  private InputStream data;
  private String name = "";

  /**
   * Opens each file. Raw CD images (img, trk, bin) have no header and are read as CD audio.
   * @throws java.io.FileNotFoundException if a file is missing
   * @throws UnsupportedAudioFileException if a file is no audio file that can be read
   */
  public MultiAudioInputStream(File[] files) throws IOException, UnsupportedAudioFileException
  {
    // Entries stay null until their file is opened, which the cleanup after a failure relies on.
    audioStreams = new AudioInputStream[files.length];
    Vector parts = new Vector();
    try
    {
      for (int i=0; i<files.length; i++)
      {
        String s = files[i].getName().toLowerCase();
        if (s.endsWith("img") || s.endsWith("trk") || s.endsWith("bin"))
        {
          // CD audio is 44100 Hz, 16 bit, stereo, signed, little-endian: 4 bytes a frame, so a
          // 176400-byte image is 44100 frames, one second; a trailing partial frame is dropped.
          AudioFormat cdFormat = new AudioFormat(44100f, 16, 2, true, false);
          audioStreams[i] = new AudioInputStream(new FileInputStream(files[i]), cdFormat,
                                                 files[i].length() / cdFormat.getFrameSize());
        }
        else
          audioStreams[i] = AudioSystem.getAudioInputStream(files[i]);
        // An AudioInputStream reads whole frames only: the buffer hands on bytes one by one
        parts.add(new BufferedInputStream(audioStreams[i]));
        // The first path has no separator, e.g. "a.wav;b.wav".
        name = name + (i == 0 ? "" : ";") + files[i].getPath();
      }
    }
    catch (IOException | UnsupportedAudioFileException e)
    {
      // Close the files opened so far
      for (int i=0; i<audioStreams.length && audioStreams[i] != null; i++)
        audioStreams[i].close();
      // Rethrown as caught, so the caller gets the declared exception type.
      throw e;
    }
    // Reads the parts in list order; closing it closes every part and with it every audio stream.
    data = new SequenceInputStream(parts.elements());
  }

  /**
   * @return the format of the first file
   */
  public AudioFormat getFormat()
  {
    // With no files this throws ArrayIndexOutOfBoundsException; later files' formats are not
    // checked here.
    return audioStreams[0].getFormat();
  }

  /**
   * @return the number of bytes of audio data of all files together
   */
  public long getByteLength()
  {
    long length = 0;
    for (int i=0; i<audioStreams.length; i++)
      length += audioStreams[i].getFrameLength() * audioStreams[i].getFormat().getFrameSize();
    return length;
  }

  /**
   * @return the paths of the files, joined with ";"
   */
  public String getName()
  {
    return name;
  }

  public int read() throws IOException
  {
    return data.read();
  }

  public int read(byte[] b, int off, int len) throws IOException
  {
    return data.read(b, off, len);
  }

  public void close() throws IOException
  {
    data.close();
  }
}
