/*
 * Stand-in for BrowserLauncher (BrowserLauncher2), the outside library that opens a URL in the
 * system's browser. The served BrowserLauncher2 1.3 fails on Linux (its jar lacks its own config
 * file), so this replacement hands the URL to java.awt.Desktop, else to xdg-open.
 */
package main;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class BrowserLauncher
{
  /**
   * Opens the URL in the system's browser; a URL that does not start with "http://" is a file path,
   * relative to the working directory
   */
  public static void openURL(String url) throws Exception
  {
    URI uri = url.startsWith("http://") ? new URI(url) : new File(url).getAbsoluteFile().toURI();
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
      Desktop.getDesktop().browse(uri);
    else
      Runtime.getRuntime().exec(new String[] {"xdg-open", uri.toString()});
  }
}
