package main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.Observer;
import java.util.Vector;

/**
 * Encapsulates the command-line CD-ripper.
 * Parses the standard out data and makes it available to the LikeCD class
 */
public class CDRipper
{
  /**
   * Creates an instance and associates objects to the file to use
   * @param ripperFileName path to the command-line CD-ripper executable
   * @param tempDirectoryName path to the temp directory to load and write to
   */
  public CDRipper(String ripperFileName, String tempDirectoryName)
  {
    // Only stores the paths; nothing is checked until a command is run.
    cdRipperFile = new File(ripperFileName);
    tempDirFile = new File(tempDirectoryName);
  }

  /**
   * Takes a command of parameters, appends the file and call the cdripper
   * @param args the arguments for the cdripper
   * @return an array of Strings with the text from the cdripper
   */
  private String[] getOutputFromCommand(String[] args)
  {
    // Use this vector to construct the command
    Vector commandVector = new Vector();
    // The executable cdripper shall, or will be run
    commandVector.add(cdRipperFile.getAbsolutePath());
    // The executable path comes first, followed by the arguments in their given order.
    for (int i=0; i<args.length; i++)
      commandVector.add(args[i]);
    // Convert for the specification of the exec-function
    String[] commandArray = new String[commandVector.size()];
    commandVector.toArray(commandArray);
    // Exec the command
    try
    {
      Process theProcess = Runtime.getRuntime().exec(commandArray);
      // Create reader to receive output from cdripper
      BufferedReader outputFromRipper = new BufferedReader(new InputStreamReader(
                                                          theProcess.getInputStream()));
      String theLine;
      Vector outputVector = new Vector();
      // At most 50 output lines are kept; anything after them is never read.
      int n = 50;
      // Read the output
      for (int i=0; i<n; i++)
      {
        theLine = outputFromRipper.readLine();
        if (theLine==null)
          // End of output text reached
          break;
        outputVector.add(theLine);
      }
      // Done with the cdripper: end it and release its pipes
      outputFromRipper.close();
      // A process still writing after 50 lines is killed here.
      theProcess.destroy();
      // Convert output to tracks list
      String[] outputArray = new String[outputVector.size()];
      outputVector.toArray(outputArray);
      return outputArray;
    }
    catch (Exception e)
    {
      // Any failure, including a missing executable, yields an empty array instead of an
      // exception.
      return new String[0];
    }
  }

  /**
   * @return an array of Strings with text for each selectable reader
   */
  public String[] getCDReaders()
  {
    try
    {
      // Get a list of CDs from the command-line CD-ripper
      return getOutputFromCommand(new String[]{new File(tempDirFile, tempfileName).getAbsolutePath()});
    }
    catch (Exception e)
    {
      return new String[0];
    }
  }

  /**
   * Gets information about the specified track
   * @param trackToGet specifies which track to get the information on
   * @return an int-array with:
   *        1. the absolute start sector number
   *        2. the end sector number
   * @throws InterruptedIOException if the result does not make sense
   */
  public int[] getStartStop(int trackToGet) throws Exception
  {
    try
    {
      // Get start and end for the specified track
      String[] outputArray = getOutputFromCommand(new String[]{new File(tempDirFile, tempfileName).getAbsolutePath(), new Integer(trackToGet).toString()});
      // Check that the result makes sense
      if (outputArray.length<2)
        return new int[0];
      if (outputArray[0].indexOf("Start:")==-1)
        // Start and end numbers not provided
        throw new InterruptedIOException();
      if (outputArray[1].indexOf("End:")==-1)
        // Start and end numbers not provided
        throw new InterruptedIOException();
      // Construct the return array
      int[] trackData = new int[2];
      // The prefix must begin the line: "Start:150" gives 150, while " Start:150" passes the check
      // above but fails here with NumberFormatException.
      trackData[0] = Integer.parseInt(outputArray[0].substring("Start:".length()));
      trackData[1] = Integer.parseInt(outputArray[1].substring("End:".length()));
      // Return the track information
      return trackData;
    }
    catch (Exception e)
    {
      throw e;
    }
  }

  /**
   * Rip from the specified track, from the specified start, to the specified end and put in the specified file
   */
  public int ripToFile(int track, int start, int end, String wavFileName, Observer ob) throws Exception
  {
    try
    {
      // Any earlier file is removed so the length test below measures only this rip.
      File wavFile = new File(tempDirFile, wavFileName);
      wavFile.delete();
      String wavNameArgument = wavFile.getAbsolutePath();
      // Calculate the number of retries
      int nEqRetries = 1;
      String propStr = LikeCD.getProperty("equalityRetries");
      // An empty property keeps a single retry; a non-numeric value throws NumberFormatException
      // out of this method.
      if (!propStr.equals(""))
        nEqRetries = Integer.parseInt(propStr);
      // Argument order: output file, track, start sector, end sector, retries.
      String[] args = {cdRipperFile.getAbsolutePath(), wavNameArgument, new Integer(track).toString(), new Integer(start).toString(), new Integer(end).toString(), new Integer(nEqRetries).toString()};
      process = Runtime.getRuntime().exec(args);
      InputStream processInputStream = process.getInputStream();
      keepGoing = true;
      byte[] outputBuffer = new byte[10240];
      int exitValue = -1;
      // Calculate the number of bytes that the resulting WAV file should have
      int fileLength = 44; // Header is 44 bytes
      // Example: 10 sectors give 44 + 23520 = 23564 bytes. The int product overflows beyond about
      // 913,000 sectors.
      fileLength += (end-start)*2352; // Each sector is 2352 bytes
      while (keepGoing)
      {
        try
        {
          // Output is drained only to keep the pipe from filling; its content is ignored.
          if (processInputStream.available()>0)
            // Read something - don't care what though...
            processInputStream.read(outputBuffer);
          // Sampled before the file size so a process that ends right after writing the last bytes
          // still passes the size test instead of being reported as ended early.
          boolean ripperEnded = !process.isAlive();
          long sizeSoFar = wavFile.length();
          // Update progress bar etc.
          ob.update(null, new Float((float)sizeSoFar/(float)fileLength));
          // Have we now copied enough?
          if (sizeSoFar>=fileLength)
          {
            // Wait for the process to finish correctly
            Thread.sleep(500);
            // Check with the process to see how it fared
            try
            {
              exitValue = process.exitValue();
            }
            catch (IllegalThreadStateException itse)
            {
              // This happens when we've read as much as the file size says,
              // but the process still won't finish (we don't know how much it will write
              // depends on whether it performed a retry)
              process.destroy();
            }
            // -1 when the process had to be destroyed without reporting an exit value.
            return exitValue;
          }
          // The ripper ended before it wrote the whole file
          if (ripperEnded && keepGoing)
            throw new InterruptedIOException("The CD ripper ended with exit value " + process.exitValue() + " before the track was read");
          // Wait for a while before I continue
          Thread.sleep(500);
        } catch (InterruptedException e) {}
      }
      // The process was told to die
      return exitValue;
    } catch (Exception e)
    {
      throw e;
    } finally
    {
      // Cleared in every case so a later terminate() finds no process to destroy.
      process = null;
    }
  }

  /**
   * Terminate the cdripper thread
   */
  public void terminate()
  {
    // The flag is set first so the ripping loop stops at its next pass even if the process
    // reference is already gone.
    keepGoing = false;
    if (process!=null)
      process.destroy();
    process = null;
  }

  /**
   * Both fields are volatile so changes made by the thread calling terminate() are seen by the
   * thread inside ripToFile.
   */
  private volatile Process process = null;
  private volatile boolean keepGoing;
  private File cdRipperFile;
  /**
   * Fixed name, resolved in tempDirFile, passed to the ripper for the reader list and track
   * queries.
   */
  public static final String tempfileName = "cd.wav";
  public File tempDirFile;
}
