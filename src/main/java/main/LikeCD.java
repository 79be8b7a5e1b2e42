/*
 * Compares two audio sources byte by byte and reports pauses, differences and uneven endings to a
 * frame and to a log file. The first source can be ripped from a CD before the comparison runs.
 * run rips if asked and then calls process, which opens both sources, skips leading zero bytes and
 * walks both streams in lockstep until either ends or stop is set. A final verdict of OK, OK? or
 * FAILED follows. Settings come from a properties file layered over built-in defaults, and an
 * edition field is decoded from the stored key. That field limits the demo run length and
 * multi-file input.
 */
package main;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * One comparison runs per thread start. files1/files2, readFromCD, cdReaderIndex and likeCDFrame
 * must be set first, because nearly every path in run and process writes to the frame.
 */
public class LikeCD extends Thread
{
	public static String versionString = "1.5";
    private static final String propertyFileName = "VerifyCD.properties";
    /**
     * Copied into every fresh Properties before the file is loaded, so values in the file override
     * these and a missing file still yields them.
     */
    private static Properties defaultProperties = new Properties();
    static {
        defaultProperties.setProperty("tempDirPath", "temp");
        defaultProperties.setProperty("cdRipperPath", "bin/cdripper.exe");
        defaultProperties.setProperty("equalityRetries", "1");
        defaultProperties.setProperty("logFileDir", ".");
        
        defaultProperties.setProperty("acceptdB", "-120");
    }

	private File[] files1 = null;
	private File[] files2 = null;
    private LikeCDFrame likeCDFrame;
	/**
	 * Bytes per sample frame and the frame rate. time() and calculateSamplesFromSeconds use the
	 * initial 1 and 44100 until process replaces them from the first source's format.
	 */
	private int bytesPerSample = 1;
	private float samplesPerSecond = 44100f;
	/**
	 * Volatile because setStop sets it from another thread. It is checked before process starts
	 * and once per byte in the compare loop.
	 */
	private volatile boolean stop = false;
	/**
	 * Opened inside process. output writes to it only while it is non-null and ignores write
	 * errors.
	 */
	private OutputStream log = null;
    private BufferedInputStream bis1 = null;
    private BufferedInputStream bis2 = null;

    private MultiAudioInputStream audioInputStream1 = null;
    private MultiAudioInputStream audioInputStream2 = null;
    
    /**
     * Static so the anonymous FileFilter in makeFileListFromWildCard can read it, which means
     * every call shares one pattern.
     */
    private static String regExpPattern;
    
    public CDRipper cdRipper;
    private boolean readFromCD = false;
    private int cdReaderIndex;
	
	public LikeCD() {
        // The properties file is read here, so the ripper path and temp dir are fixed when the
        // object is built.
        cdRipper = new CDRipper(getProperty("cdRipperPath"), getProperty("tempDirPath"));
	}

	public void setFile1(File file1) {
		this.files1 = new File[] {file1};
	}

	public void setFile1(File[] files1) {
		this.files1 = files1;
	}

	public void setFile2(File file2) {
		this.files2 = new File[] {file2};
	}

	public void setFile2(File[] files2) {
		this.files2 = files2;
	}

	public void setLikeCDFrame(LikeCDFrame likeCDFrame) {
		this.likeCDFrame = likeCDFrame;
	}
	
	public void setStop() {
		stop = true;
        // Also stops a rip in progress, so run's catch reports the interrupted rip and returns
        // before process.
        cdRipper.terminate();
	}

	public void run() {
        if (readFromCD) {
            try {
                likeCDFrame.resultAppendLine("Reading CD...");
                likeCDFrame.setResult("");
                int[] startStop = cdRipper.getStartStop(cdReaderIndex);
                // The observer scales the ripper's 0..1 fraction to 0..1000 for the progress bar.
                // For example 0.4567 becomes 456, and the added 0.1 keeps a value like 499.9999
                // from truncating to 499.
                cdRipper.ripToFile(cdReaderIndex, startStop[0], startStop[1], CDRipper.tempfileName, new Observer() {
                    public void update(Observable o, Object arg) {
                        float f = ((Float)arg).floatValue();
                        int i = (int)((f * 1000.0) + 0.1);
                        likeCDFrame.cdProgress1.setValue(i);
                    }
                });
            }
            catch (Throwable t) {
                likeCDFrame.setFinished();
                likeCDFrame.resultAppendLine("Error reading CD: " + t.getMessage());
                return;
            }
        }
		// Skipped when setStop was called during ripping.
		if (!stop) process(files1, files2);
	}

	/**
	 * Decides the verdict from two counters. differences is bumped once per new mismatch region,
	 * once per unmatched zero run and once per non-silent tail. acceptFlag is set only when a
	 * tail's peak is below acceptdB. Each early exit calls setFinished, and the finally block
	 * closes both audio streams on every path.
	 */
	public void process(File[] files1, File[] files2) {

		// pos1/pos2 count bytes consumed from each stream, not sample frames. time() converts them
		// to a clock string.
		long pos1 = 0, pos2 = 0, length1 = 0;
		int differences = 0;
		
        String s="";
        boolean acceptFlag = false;

        try {
          try {
            // The first entry's empty name is taken to mean no file was chosen.
            if (files1 == null || files2 == null ||
                    files1.length == 0 || files2.length == 0 ||
                    files1[0].getName().equals("") || files2[0].getName().equals("")) {
	            output("Two valid sound files or wildcards must be given!");
	            likeCDFrame.setFinished();
	            return;
            }
			
            // Field 3 of the decoded key. An empty key yields "0".
            String edition = getLogInfo(getKey())[3];
			// When either side holds more than one file, only edition "3" or "0" continues.
			if (!edition.equals("3") && !edition.equals("0") && (files1.length > 1 || files2.length > 1)) {
				output("Multiple audio files in a sequence is only supported in the professional version.");
	            likeCDFrame.setFinished();
				return;
			}
			
			try {
	            audioInputStream1 = new MultiAudioInputStream(files1);
			} catch (FileNotFoundException e) {
	            output(e.getMessage());
	            likeCDFrame.setFinished();
	            return;
			} catch (UnsupportedAudioFileException e) {
	            output(e.getMessage());
	            likeCDFrame.setFinished();
	            return;
			}
			try {
				audioInputStream2 = new MultiAudioInputStream(files2);
			} catch (FileNotFoundException e) {
                output(e.getMessage());
                likeCDFrame.setFinished();
                return;
			} catch (UnsupportedAudioFileException e) {
	            output(e.getMessage());
	            likeCDFrame.setFinished();
	            return;
			}
			
            bis1 = new BufferedInputStream(audioInputStream1, 170000);
            bis2 = new BufferedInputStream(audioInputStream2, 190000);

            likeCDFrame.setFormat1(audioInputStream1.getFormat().toString());
			likeCDFrame.setFormat2(audioInputStream2.getFormat().toString());
			
			// Used only to show the total duration next to the running time.
			length1 = audioInputStream1.getByteLength();
            
			likeCDFrame.setResult("");
            likeCDFrame.time.setText("0:00:000");
            
			try {
                String path = "";
                try {
                    path = getProperty("logFileDir");
                } catch (Exception e) {}
                
                // A blank logFileDir writes VerifyCD.log in the working directory. Otherwise the
                // log goes into that directory, named after the id field text or VerifyCD.log when
                // the id is empty.
                if (path.trim().equals("")) {
                    log = new FileOutputStream("VerifyCD.log");
                } else {
                    String myid = likeCDFrame.idField.getText().trim();
                    if (myid.equals("")) {
    		            log = new FileOutputStream(new File(path, "VerifyCD.log"));
                    } else {
    		            log = new FileOutputStream(new File(path, myid + ".log"));
                    }
                }
            } catch (Exception e) {
                output("Could not open log file.\n");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(baos));
                e.printStackTrace(printWriter);
                printWriter.flush();
                output(baos.toString());
	            likeCDFrame.setFinished();
                return;
			}
            
			// Formats are compared through the labels' text. On a mismatch the log is closed
			// before returning.
			if (!likeCDFrame.formatLabel1.getText().equals(likeCDFrame.formatLabel2.getText())) {
				output("Files have different audio formats!");
	            likeCDFrame.setFinished();
	            log.close();
				return;
			}
            
            // Bytes per frame, for example 16 / 8 * 2 = 4 for 16-bit stereo.
            bytesPerSample = audioInputStream1.getFormat().getSampleSizeInBits() / 8 * (audioInputStream1.getFormat().getChannels());
            samplesPerSecond = audioInputStream1.getFormat().getSampleRate();
            
            output("Comparing " + audioInputStream1.getName() + " and\n          " + audioInputStream2.getName());
			// Leading zero bytes are skipped independently in each stream, so silence before the
			// audio is ignored. Each loop ends by consuming the first non-zero byte, or -1 at end
			// of stream.
			while (bis1.read() == 0) {
                pos1++;
            }
			while (bis2.read() == 0) {
				pos2++;
            }
            
            output("First non-0 at file1(" + time(pos1) + "), file2(" + time(pos2) + ")");
            
            // Edition "0" caps the run at 300 seconds of bytes, which is 300 * 4 * 44100 =
            // 52,920,000 for 16-bit stereo at 44.1 kHz.
            boolean limit30sec = (getLogInfo(getKey())[3].equals("0"));
			long limitSamples = 0;
			if (limit30sec) {
                limitSamples = calculateSamplesFromSeconds(60 * 5);  
			}

			// Both values are byte counts despite their names: 0.5 * 4 * 44100 = 88,200 bytes for
			// CD audio.
			long equalBefore = calculateSamplesFromSeconds(0.5);
			long seqSamples = calculateSamplesFromSeconds(0.5);
			
            // 0.1 s worth of bytes (17,640 for CD audio) sets how often the displayed time
            // refreshes.
            long progress = calculateSamplesFromSeconds(0.1);

            // different marks being inside a mismatch region. samplesRemaining counts bytes left
            // in which comparison is suspended after a new difference. equalCountdown counts the
            // consecutive equal bytes still needed before "Equal again" is reported.
            boolean different = false;
            long samplesRemaining = 0;
            long equalCountdown = 0;
            
            while (!stop) {
                int b1 = bis1.read();
                pos1++;
                pos2++;
                int b2 = bis2.read();
                // Decremented once per byte. Byte comparison below resumes only once it reaches 0.
                if (samplesRemaining>0) samplesRemaining--;

                if (b1 == -1 && b2 == -1) {
                    output("Both files ended at file1(" + time(pos1) + "), file2(" + time(pos2) + ")");
                    break;
                    
                } else if (b1 == -1) {
                	// File1 ended first. The rest of file2 is silence only if every remaining byte
                	// is zero. A silent tail is reported as a pause and adds no difference.
                	boolean allSilence = true;
                	long p2 = pos2;
                	int bi = 0, bMax=0;
                    // The peak is computed only for signed 16-bit stereo 44.1 kHz little-endian
                    // PCM, matching the 32768 full scale used below.
                    boolean pcm = audioInputStream2.getFormat().matches(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,44100.0f,16,2,4,44100.0f,false));
                    
                    // scan the rest of file2 for non-zero data and its peak sample
                	while (b2 != -1) {
                		bi = b2;
                		b2 = bis2.read();
                		pos2++;
                		if (b2 == -1) break;
                		if (b2 != 0) allSilence = false;
                            // On odd byte positions the previous byte is taken as the low byte and
                            // the current one as the high byte of a sample.
                            if (pcm && pos2 % 2 == 1) {
                                int sample = getSampleValue(bi,b2);
                                if (Math.abs(sample)>bMax) {
                                    bMax = Math.abs(sample);
                                }
                            }
                	}
                    
                    if (allSilence) {
                        output("Pause detected in file2 at " + time(p2) + ". Length " + time(pos2 - p2) + ".");
                        output("Both files ended at file1(" + time(pos1) + "), file2(" + time(pos2) + ")");
                	} else {
                		s = "File1 ended before file2 at file1(" + time(pos1) + "), file2(" + time(p2) + ").\n";
                		s=s+("  The remaining part of file2 (duration: " + time(pos2-p2) + ", samples: " + (pos2-p2)/bytesPerSample + ") is NOT silence.");
                		if (pcm) {
                            // Converts the peak to percent of full scale and to dB. For example
                            // bMax 16384 gives 50% and 20 * log10(0.5) ≈ -6 dB.
                            double percentage = bMax / 32768.0;
                            percentage = percentage * 100;
                            int percentageInt = (int)Math.round(percentage);
                            double denominator =  Math.log(10);
                            double dBSPL = Math.log(percentage/100);
                            int intdB = (int)Math.round((20*(dBSPL/denominator)));
                            s = s + "\n  The peak sample in the remaining part is " + percentageInt + "% or " + intdB + " dB.";
                            
                            // A quiet enough tail sets acceptFlag, which can turn the verdict into
                            // OK? when it is the only difference.
                            if (intdB < getAccepteddB()) acceptFlag = true;
                		}                       
                        output(s);
                    	differences = differences + 1;
                	}
                	break;
                	
                } else if (b2 == -1) {
                	// Mirror of the branch above for file2 ending first, scanning the rest of
                	// file1.
                	boolean allSilence = true;
                	long p1 = pos1;
                	int bi = 0, bMax=0;
                    boolean pcm = audioInputStream1.getFormat().matches(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,44100.0f,16,2,4,44100.0f,false));
                    // scan the rest of file1 for non-zero data and its peak sample
                	while (b1 != -1) {
                		bi = b1;
                		b1 = bis1.read();
                		pos1++;
                		if (b1 == -1) break;
                		if (b1 != 0) allSilence = false;
                            if (pcm && pos1 % 2 == 1) {
                                int sample = getSampleValue(bi,b1);
                                if (Math.abs(sample)>bMax) {
                                    bMax = Math.abs(sample);
                                }
                            }
                	}
                    
                    if (allSilence) {
                        output("Pause detected in file1 at " + time(p1) + ". Length " + time(pos1 - p1) + ".");
                        output("Both files ended at file1(" + time(pos1) + "), file2(" + time(pos2) + ")");
                	} else {
                        s = "File2 ended before file1 at file1(" + time(p1) + "), file2(" + time(pos2) + ").\n";
                        s=s+("  The remaining part of file1 (duration: " + time(pos1-p1) + ", samples: " + (pos1-p1)/bytesPerSample + ") is NOT silence.");
                        if (pcm) {
                            double percentage = bMax / 32768.0;
                            percentage = percentage * 100;
                            int percentageInt = (int)Math.round(percentage);
                            double denominator =  Math.log(10);
                            double dBSPL = Math.log(percentage/100);
                            int intdB = (int)Math.round((20*(dBSPL/denominator)));
                            s = s + "\n  The peak sample in the remaining part is " + percentageInt + "% or " + intdB + " dB.";
                                                        
                            if (intdB < getAccepteddB()) acceptFlag = true;
                        }
                        output(s);
                    	differences = differences + 1;
                	}
                	break;
                	
                } else if (samplesRemaining <= 0) {
                    
                    if (b1 != b2) {
                        boolean handled = false;
                        if (!different) {
                            // A zero run is tried as a pause only when not already in a mismatch
                            // region and one of the differing bytes is zero.
                            if(b1 == 0 || b2==0) {
                                // a zero run in one file may be a pause: skip it and
                                // check whether both files continue equally afterwards
                                long p1, p2, e1, e2, n;
                                
                                p1 = pos1;
                                p2 = pos2;
                                while (b1==0) {
                                    b1 = bis1.read();
                                    pos1++;
                                }
                                while (b2==0) {
                                    b2 = bis2.read();
                                    pos2++;
                                }
                                e1 = pos1;
                                e2 = pos2;
                                handled = true;
                                // After the zero runs, seqSamples consecutive equal bytes are
                                // needed before the gap counts as a pause. The first unequal byte
                                // ends the attempt.
                                for (n = 0; n<seqSamples; n++) {
                                    if (b1==b2) {
                                        b1 = bis1.read();
                                        pos1++;
                                        b2 = bis2.read();
                                        pos2++;
                                    } else {
                                        handled = false;
                                        // resynchronise both streams to the same offset
                                        if (pos1-p1>pos2-p2) {
                                            long l = pos1-p1-(pos2-p2);
                                            for (int i=0; i<l; i++) {
                                                bis2.read();
                                                pos2++;
                                            }
                                        } else {
                                            long l = pos2-p2-(pos1-p1);
                                            for (int i=0; i<l; i++) {
                                                bis1.read();
                                                pos1++;
                                            }
                                        }
                                        output("DIFFERENCE  at file1(" + time(p1) + "), file2(" + time(p2) + ")");
                                        differences = differences + 1;
                                        different = true;
                                        // The region stays open until seqSamples equal bytes in a
                                        // row have been seen.
                                        equalCountdown = seqSamples;
                                        break;
                                    }
                                }
                                if (handled) {
                                    // Whichever stream advanced during zero skipping had the
                                    // pause. When e1 equals p1 the pause is credited to file2.
                                    if (e1-p1>0) {
                                        output("Pause detected in file1 at " + time(p1) + ". Length=" + time(e1-p1) + ".");
                                    } else {
                                        output("Pause detected in file2 at " + time(p2) + ". Length=" + time(e2-p2) + ".");
                                    }
                                }
                                // Set on both outcomes, so the generic mismatch path below never
                                // reports this byte a second time.
                                handled = true;
                            }
                        }
                        // A new region is counted and reported once, and comparison is suspended
                        // for equalBefore bytes. A later mismatch inside the region only restarts
                        // the equal countdown.
                        if (!handled) {
                            if (!different) {
                                differences = differences + 1;
                                output("DIFFERENCE  at file1(" + time(pos1) + "), file2(" + time(pos2) + ")");	                		    
                                different = true;
                                samplesRemaining = equalBefore;
                            }
                            equalCountdown = seqSamples;
                        }

                    } else if (b1 == b2) {
                        // Inside a region, each equal byte counts down. Reaching zero closes the
                        // region and reports where equality resumed.
                        if (different) {
                            if (equalCountdown > 0) {
                                equalCountdown--;
                            }
                            if (equalCountdown <= 0) {
                                output("Equal again at file1(" + time(pos1) + "), file2(" + time(pos2) + ")");	                		    
                                different = false;
                            }
                        }
                    }
                }
                
                // Refreshes the display each time pos1 is a multiple of progress. The substring
                // drops the ":mmm" milliseconds from the total length.
                if (pos1 % progress == 0) {
                    likeCDFrame.setTime(time(pos1), time(length1).substring(0,time(length1).length()-4));
                }
                
                // The demo cap stops the run and closes the log. The finally block still closes
                // the audio streams.
                if (limit30sec && pos1>=limitSamples) {
                    likeCDFrame.setTime(time(pos1), time(length1).substring(0,time(length1).length()-4));
                    output("Time limit for DEMO mode is reached. Comparison stopped.");
                    likeCDFrame.setFinished();
                    log.close();
                	return;
                }

            }
          } catch (Throwable t) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(baos));
            t.printStackTrace(printWriter);
            printWriter.flush();
            output(baos.toString());
            likeCDFrame.setFinished();
            try { log.close(); } catch (Exception e) {}
            return;
          }
        } finally {
            try {
                if (audioInputStream1 != null) audioInputStream1.close();
                if (audioInputStream2 != null) audioInputStream2.close();
            } catch (Exception e) {}
        }
            
        likeCDFrame.setTime(time(pos1), time(length1).substring(0,time(length1).length()-4));
        
        // Zero differences gives OK. Exactly one difference together with acceptFlag gives OK?.
        // Everything else gives FAILED with the count.
        if (differences == 0) {
            output("Finished at file1(" + time(pos1) + "), file2(" + time(pos2) +
                    "). Files are equal.");
            likeCDFrame.setResult("<HTML><FONT COLOR=GREEN>OK");
            
        } else if (acceptFlag && differences==1) {
            output("Finished at file1(" + time(pos1) + "), file2(" + time(pos2) +
                    "). Files are equal except at the end.\n  The remaining part is below " +
                    "accepted level (" + getAccepteddB() + " dB).");
            
            likeCDFrame.setResult("<HTML><FONT COLOR=BLUE>OK?");
        } else {
            output("Finished at file1(" + time(pos1) + "), file2(" + time(pos2) +
                    "). Files are NOT equal (difference count is " + differences + ").");
            likeCDFrame.setResult("<HTML><FONT COLOR=RED>FAILED");
		}
        
        // Clearing the id makes the next run log to VerifyCD.log unless a new id is entered.
        likeCDFrame.idField.setText("");

        likeCDFrame.setFinished();
        try { log.close(); } catch (Exception e) {}
    }

    /**
     * Writes each line of s to the log with CRLF endings, skipping empty lines because the
     * tokenizer drops them. The whole string is still appended to the frame even when logging
     * fails.
     */
    void output(String s) {
        String t;
        try {
            if (log != null) {
                StringTokenizer st = new StringTokenizer(s, "\n\r");
                while (st.hasMoreTokens()) {
                    t = st.nextToken();
                    log.write((t + "\r\n").getBytes());
                }
            }
        } catch (Exception e) {
        }
        likeCDFrame.resultAppendLine(s);
    }
    
	public static void main(String[] args) {
		new LikeCDFrame(new LikeCD()).show();
	}
    
	/**
	 * Converts a byte position to m:ss:mmm. For example 176,400 bytes of 16-bit stereo at 44.1 kHz
	 * is 176400 / 44.1 / 4 = 1000 ms, shown as "0:01:000". Minutes are not wrapped into hours.
	 */
	String time(long pos) {
        
        long milliseconds = (long)(pos / (samplesPerSecond / 1000.0) / bytesPerSample);
        long seconds = milliseconds/1000L;
        milliseconds = milliseconds - seconds * 1000L;
        long minutes = seconds / 60L;
        seconds = seconds - minutes * 60L;
        String ss = "0" + seconds;
        String m = "00" + milliseconds;
		return minutes + ":" + ss.substring(ss.length()-2) + ":" + m.substring(m.length()-3);
	}
    
    /**
     * Returns bytes, not frames: seconds * bytes per frame * frame rate, truncated.
     */
    long calculateSamplesFromSeconds (double seconds) {
        return (long)(seconds * bytesPerSample * samplesPerSecond);
    }

    /**
     * The key is whatever is stored under "key" in the properties file, or an empty string when it
     * is absent.
     */
    static public String getKey() throws Exception {
        return getProperty("key");
    }

    static public void setKey(String newKey) throws Exception {
        try {
            setProperty("key", newKey);
        } catch (Exception e) {
            throw new Exception("Key could not be saved");
        }
    }

    /**
     * Rebuilds defaults plus the current file contents, applies the one change and rewrites the
     * whole file, so the defaults are also written out. A missing file is treated as empty, and
     * any other failure becomes a generic exception.
     */
    static public void setProperty(String key, String value) throws Exception {
        Properties properties = new Properties();
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            Enumeration enumeration = defaultProperties.keys();
            while (enumeration.hasMoreElements()) {
                String k = (String)enumeration.nextElement();
                properties.setProperty(k, defaultProperties.getProperty(k));
            }

            try {
                inStream = new FileInputStream(propertyFileName);
                properties.load(inStream);
            } catch (FileNotFoundException e) {
            }

            properties.setProperty(key, value);

            outStream = new FileOutputStream(propertyFileName);
            properties.store(outStream, "");
        } catch (Exception e) {
            throw new Exception("Property could not be saved");
        } finally {
            if (outStream != null) outStream.close();
            if (inStream != null) inStream.close();
        }

    }

    /**
     * Defaults are overlaid by the properties file in the working directory on every call. A
     * missing or unreadable file leaves only the defaults, and an unknown key returns "".
     */
    static public String getProperty(String key){
        FileInputStream inStream = null;
        try {
            Properties properties = new Properties();

            Enumeration enumeration = defaultProperties.keys();
            while (enumeration.hasMoreElements()) {
                String k = (String)enumeration.nextElement();
                properties.setProperty(k, defaultProperties.getProperty(k));
            }

            try {
                inStream = new FileInputStream(propertyFileName);
                properties.load(inStream);
            } catch (Exception e) {
            }

            return properties.getProperty(key, "");

        } catch (Exception e) {
            return "";
        } finally {
            try { if (inStream != null) inStream.close();
            } catch (Exception e) {}
        }


    }
    
    /**
     * Case-insensitive substring test on os.name. A missing property gives false.
     */
    static public boolean isWindows() {
        String osName = System.getProperty("os.name");
        if (osName != null && osName.toLowerCase().indexOf("windows") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Same test for "mac". Any os.name containing that text matches.
     */
    static public boolean isMac() {
        String osName = System.getProperty("os.name");
        if (osName != null && osName.toLowerCase().indexOf("mac") != -1) {
            return true;
        }
        return false;
    }

    /**
     * Builds six newline-separated fields and prefixes them with their logLevel checksum line.
     * This is the layout that logInfo and getLogInfo parse.
     */
    public static String writeLogFile(String version, String id, String key, int companyData, String comnpanyName) {
        String log =
            version + "\n" +
            id + "\n" +
            key + "\n" +
            companyData + "\n" +
            comnpanyName + "\n" +
            System.getProperties().getProperty("user.name");

        return logLevel(log) + "\n" + log;
    }

    /**
     * Sums each character's code plus seven times its index. For example "AB" gives 65 + 0 + 66 +
     * 7 = 138.
     */
    public static int logLevel(String s) {
        int count = 0;

        for (int i=0; i<s.length(); i++) {
            count = count + (int)s.charAt(i)+i*7;
        }

        return count;
    }

    /**
     * Gzips the string's bytes in the platform charset and returns them as he() hex.
     */
    public static String write(String locationStr) throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gizaOutput = new GZIPOutputStream(baos);
        gizaOutput.write(locationStr.getBytes());
        gizaOutput.close();
        return he(baos.toByteArray());
    }
    
    /**
     * Shifts each signed byte by +128 into 0..255 and writes two lowercase hex digits. For example
     * byte -128 becomes "00", 0 becomes "80" and 127 becomes "ff".
     */
    public static String he(byte[] b) {
        String result = "";
        for (int i=0; i<b.length; i++) {
            String h = Integer.toHexString(new Byte(b[i]).intValue() + 128);
            if (h.length()<2) {
            	h = "0" + h;
            }
            result = result + h;
        }
        return result;
    }

    /**
     * Inverse of he(): each pair of hex digits minus 128 becomes one byte, so the input must have
     * even length.
     */
    public static byte[] dehe(String s) {
        byte[] b = new byte[s.length()/2];
        for (int i=0; i<s.length(); i=i+2) {
            String h = s.substring(i, i+2);
            b[i/2] = (new Integer(Integer.decode("0x" + h).intValue() - 128)).byteValue();
        }
        return b;
    }

    /**
     * Inverse of write(): decodes the hex, gunzips it and appends 10-byte chunks as
     * platform-charset text.
     */
    public static String read(String locationStr) throws IOException{
        byte[] zipped = dehe(locationStr);
    
        ByteArrayInputStream baos = new ByteArrayInputStream(zipped);
        GZIPInputStream gizaOutput = new GZIPInputStream(baos);
        byte[] buf = new byte[10];
        int c;
        String result = "";
        while ((c = gizaOutput.read(buf))!=-1) {
           result = result + new String(buf, 0, c);
        }
        return result;
    }

    /**
     * Checks that the first line's number equals logLevel of everything after that line and its
     * newline. It also checks that the sixth following token equals the user.name property, or
     * "demo" if that is unset. Empty lines are not tokens, so an empty field shifts the positions.
     * Any parse failure gives false.
     */
    public static boolean logInfo(String result) {

        try {
            StringTokenizer st = new StringTokenizer(result, "\n");
            String count = st.nextToken();
            int logCount = Integer.parseInt(count);
            int checkLog = logLevel(result.substring(count.length()+1));

            st.nextToken();

            st.nextToken();

            st.nextToken();

            st.nextToken();

            st.nextToken();

            String os = st.nextToken();

            return (logCount == checkLog && os.equals(System.getProperty("user.name", "demo")));
        } catch (Exception e) {
            return false;
        }
    }

    public static String[] getLogInfo(String logFile) throws Exception {
        return getLogInfo(logFile, true);
    }

    /**
     * Whitespace is removed before the hex is decoded. Each byte is then XORed with the low 8 bits
     * of successive rnd.number() values and the result is gunzipped. The returned fields follow
     * writeLogFile's order after the checksum, so index 3 is the companyData value. Any failure is
     * rethrown as "Failed".
     */
    public static String[] getLogInfo(String logFile, boolean versionCheck) throws Exception {
        String log="";

        for (int i=0; i<logFile.length(); i++) {
            char ch = logFile.charAt(i);
            if (ch == ' ' || ch=='\n' || ch == '\t' || ch == '\r') {
            } else {
                log = log + new String(new char[] {(char)ch});
            }
        }
        
        // An empty key yields the demo record, whose field 3 is "0".
        if (log.equals("")) return new String[] {"demo","demo","demo","0","1.0","demo"};
        
    	  try {

            byte[] hex = dehe(log);

            // the key is hex encoded, scrambled with the MyLog sequence and gzipped
            MyLog rnd = new MyLog(0, 255, 13721);

            for (int i=0; i<hex.length; i++) {
              long l = rnd.number();
              byte b = (byte)(l & 255);
              int j = hex[i];

              byte b1 = (byte)(j ^ b);
              hex[i] = b1;
            }

            // Re-encodes the descrambled bytes as hex so read() can decode and gunzip them.
            String s8 = read(he(hex));

            LinkedList l = new LinkedList();

            StringTokenizer st = new StringTokenizer(s8, "\n");
            // The checksum line is skipped here; logInfo still checks it when versionCheck is
            // true.
            st.nextToken();

            if (versionCheck && !logInfo(s8)) {
                return new String[] {"demo","demo","demo","0","1.0","demo"};
            }

            while (st.hasMoreTokens()) {
              l.add(st.nextToken());
            }
            String[] result = new String[l.size()];
            l.toArray(result);

    	    return result;
    	  } catch (Exception e) {
    		  throw new Exception("Failed");
    	  }
    }

    /**
     * Removes spaces, tabs, newlines and carriage returns, the same characters getLogInfo strips
     * inline.
     */
    public static String stripSpace(String log83) {
        String s = "";
        for (int i=0; i<log83.length(); i++) {
            char b = log83.charAt(i);
            if (b==32||b==9||b==10||b==13) continue;
            s = s + b;
        }
        return s;
    }
    
    /**
     * Joins two bytes into a signed little-endian 16-bit value, b1 low and b2 high. For example
     * 0x00, 0x80 gives -32768.
     */
    public static int getSampleValue(int b1, int b2) {
        return (short)((b2 & 0xff)<<8 | b1 & 0xff);
  }

    /**
     * Reads the acceptdB threshold (default -120). A value that does not parse gives -200.
     */
    public static int getAccepteddB() {
        try {
            return Integer.parseInt(LikeCD.getProperty("acceptdB"));
        } catch (Exception e) {
            return -200;
        }
    }

	/**
	 * Turns the file name part into a case-insensitive regex and lists the regular files in the
	 * parent directory whose names match it.
	 */
	public static File[] makeFileListFromWildCard(String wildcardPathName) {
		File file = new File(wildcardPathName);
		
		File dir = file.getParentFile();
		regExpPattern = file.getName();
		// Escapes regex metacharacters other than * and ?, which the next two lines turn into .*
		// and a single-character dot. For example "track?.wav" becomes "track.\.wav", which
		// matches "Track1.WAV".
		regExpPattern = regExpPattern.replaceAll("([\\\\.\\[\\]{}()+^$|])", "\\\\$1");
		regExpPattern = regExpPattern.replaceAll("\\*", ".*");
		regExpPattern = regExpPattern.replaceAll("\\?", ".");
		regExpPattern = regExpPattern.toLowerCase(); 
		
		File[] fileArray = dir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				boolean isFile = file.isFile();
				boolean matches = file.getName().toLowerCase().matches(regExpPattern);
                return isFile & matches;
            }
        });
		// The result is sorted by path name so multi-file sequences are read in name order. It is
		// null when the directory cannot be listed.
		if (fileArray != null) Arrays.sort(fileArray);
        
		return fileArray;
	}
    
    /**
     * Read by run: true rips from the CD reader at cdReaderIndex before comparing.
     */
    public void setReadFromCD(boolean read) {
        readFromCD = read;
    }
    
    public void setCDReaderIndex(int index) {
        cdReaderIndex = index;
    }
    
}
