package main;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for selecting audio files with common extensions
 */
class AudioFileFilter extends FileFilter
{
  /**
   * Find out wether the specified file is to be accepted by this file chooser
   */
  public boolean accept(File f)
  {
    // Matching is by case-insensitive suffix with no dot required, so "Track.WAV" and also "robin"
    // (ending in "bin") are accepted.
    String s = f.getName().toLowerCase();
    if (s.endsWith("wav")  ||
        s.endsWith("au")   ||
        s.endsWith("snd")  ||
        s.endsWith("aif")  ||
        s.endsWith("img")  ||
        s.endsWith("trk")  ||
        s.endsWith("bin")  ||
        s.endsWith("aiff")    )
      return true;
    // Directories are accepted so the chooser can navigate into them.
    if (f.isDirectory())
      return true;
    return false;
  }

  /**
   * Get the description of this filter
   */
  public String getDescription()
  {
    return "WAV, AU, AIFF, SND & IMG Files";
  }
}
