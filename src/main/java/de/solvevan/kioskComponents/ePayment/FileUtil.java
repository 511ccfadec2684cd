package de.solvevan.kioskComponents.ePayment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Utility routines for accessing and editing files.
 */
public final class FileUtil
  {
  /**
   * Leading character to be used for comment lines.
   */
  private static String commentChar = "#";

  /**
   * Name of the etc directory (where configuration files are located).
   */
  private final static String etcDirName = "etc";
  
  /**
   * Name of the log directory (where log files are located).
   */
  private final static String logDirName = "log";
  
  /**
   * Line separator used by the current operating system.
   */
  public final static String LINE_SEPARATOR=System.getProperty("line.separator");

  public static final char NEWLINE='\n';

  /**
   * @return The full name of the configuration directory.
   */
  private static String getEtcDir()
    {
    return System.getProperty("user.dir") + File.separator + etcDirName;
    }
  
  /**
   * @return The full name of the log directory.
   */
  private static String getLogDir()
    {
    return System.getProperty("user.dir") + File.separator + logDirName;
    }
  
  /**
   * @param fileName Name/relative path of a file (e.g. "xyz.properties").
   * @return The full name of a file located in the configuration directory.
   */
  private static String getEtcPath(String fileName)
    {
    return System.getProperty("user.dir") + File.separator + etcDirName
            + File.separator + fileName;
    }
  
  /**
   * Reads the properties file with given name (keys and values as encoded in a
   * properties file correspond to key-value-Pairs). Entries whose key starts
   * with # are removed, comments (following a #) are removed from the values and
   * the values are trimmed; quotes are not stripped.
   * 
   * @param name the name of a properties file.
   */
  public static Properties loadProperties(String name) throws IOException
    {
    // A null name returns null rather than throwing; a missing file still throws
    // FileNotFoundException.
    if (name==null)
      return null;
    
    FileInputStream f=new FileInputStream(name);
    try
      {
      return loadProperties(f, false);
      }
    finally
      {
      f.close();
      }
    }// end method
  
  /**
   * Reads the properties file with given name (keys and values as encoded in a
   * properties file correspond to key-value-Pairs). Comments (following a #) are
   * removed from the values and the values are trimmed. The flag
   * <code>stripQuotes</code> is not used, quotes are never stripped.
   * 
   * @param name the full name of a properties file.
   * @param stripQuotes not used.
   */
  private static Properties loadProperties(String name, boolean stripQuotes)
                                                                           throws IOException
    {

    if (name==null)
      return null;
    
    FileInputStream f=new FileInputStream(name);
    try
      {
      // Always passes false, so quotes are kept whatever the caller asks for.
      return loadProperties(f, false);
      }
    finally
      {
      f.close();
      }
    }// end method
  
  /**
   * Reads the properties file with given name (keys and values as encoded in a
   * properties file correspond to key-value-Pairs). Comments (following a #) are
   * removed from the values and the values are trimmed. If stripQuotes is true,
   * quotes (") are stripped from the property values as well.
   * 
   * @param name the full name of a properties file.
   * @param stripQuotes If true, remove quotes.
   */
  private static Properties loadPropertiesFromFile(String name, boolean stripQuotes)
                                                                              throws IOException
    {
    FileInputStream f=new FileInputStream(name);
    try
      {
      return loadProperties(f, stripQuotes);
      }
    finally
      {
      f.close();
      }
    }// end method
  
  /**
   * Get a properties object from an input stream. Comments are removed and the values
   * trimmed; if stripQuotes is true, quotes are removed from the values as well.
   */
  private static Properties loadProperties(InputStream f, boolean stripQuotes)
                                                                             throws IOException
    {
    Properties p=new Properties();
    
    // load from stream
    p.load(f);
    
    // modify the properties
    resolveProperties(p,stripQuotes);

    return p;
    }// end method
  
  /**
   * Like {@linkplain #loadProperties(InputStream, boolean)} but backslashes
   * in the stream are kept literally instead of being treated as escape characters.
   * 
   * @param f         properties stream
   * @param stripQuotes  If true, remove quotes from the values.
   */
  private static Properties loadEscapedProperties(InputStream f,
                                            boolean stripQuotes) throws IOException
    {
    // read InputStream into buffer
    final StringBuffer buffer=new StringBuffer();
    // Reads in chunks of up to 65535 chars and appends each chunk until read returns -1 at end of
    // stream.
    char[] chars=new char[65535];
    int len=-1;
    InputStreamReader r=new InputStreamReader(f);
    while ((len=r.read(chars))>0)
      buffer.append(chars, 0, len);

    // create properties
    Properties p=new Properties();
    // Every backslash is doubled before parsing, so Properties.load reads it as a literal
    // backslash; "C:\temp" stays "C:\temp" instead of the \t turning into a tab. A trailing
    // backslash also no longer continues the line.
    p.load(new StringReader(buffer.toString().replace("\\", "\\\\")));
    
    // modify the properties
    resolveProperties(p,stripQuotes);

    return p;
    }// end method
  
  /**
   * Resolves the property entries and removes comments delimited by #.
   * If stripQuotes is true, this method removes the quotes from property values. 
   * White space is trimmed.
   * If a key starts with a #, the corresponding property entry is removed.
   * 
   * @param props     The properties containing the entries.
   * @param stripQuotes  If true, remove quotes from the values.
   */
  private static void resolveProperties(Properties props, boolean stripQuotes)
    {
    for (Iterator it=props.keySet().iterator(); it.hasNext();)
      {
      final String key=((String)it.next()).trim();

      // Entries whose trimmed key starts with commentChar are dropped completely, not just
      // emptied.
      if (key.startsWith(commentChar))
        {
        it.remove();
        continue;
        }// end if
      
      String val=(String)props.get(key);
      // If splitString returns null the value is kept exactly as loaded, untrimmed.
      String[] strings=DataConverter.splitString(val, "#");
      
      // remove comment (i.e. all chars following the first #)
      if (strings!=null)
        val=strings[0].trim();

      // strip quotes if necessary
      if (stripQuotes)
        val=DataConverter.stripQuotes(val);
      // Putting under an existing key only replaces the value, so the key set being iterated keeps
      // its size.
      props.put(key, val);
      }// next key
    }// end method
  
  /**
   * Saves the properties into the existing properties file with given name.
   * The values of keys found in the file are replaced in place, so comments
   * and the order of the file are preserved. Properties which do not occur
   * in the file are appended at the end of the file.
   * Use {@link #writePropertiesFile(String, Properties, Properties)} to write
   * a completely new file.
   * 
   * @param name        name/relative path of the properties file
   * @param properties  the properties to be stored in the properties file
   * 
   * @throws IOException if the read or write operation failed (file not found/access denied etc.)
   */
  public static void saveProperties(String name, Properties properties)
                  throws IOException, IllegalArgumentException
    {
    // clone the properties; entries replaced in the file are removed,
    // the remaining ones are appended at the end
    final Properties clonedProperties=(Properties)properties.clone();
    
    String filename=name;
    String n=LINE_SEPARATOR;  // Dateikonventionen von Unix/Win,...
    
    // read original and store (original) values in a 2nd properties class
    Properties staticDeviceProps=new Properties();

    // memorize whole file in StringBuffer (we need to
    // exchange values / to preserve comments); the file is read bytewise
    StringBuffer sb=new StringBuffer();
    // Each byte is cast straight to a char, which decodes the file as ISO-8859-1. This matches the
    // ISO-8859-1 encoding used when writing back, so non-ASCII bytes come out unchanged.
    FileInputStream fo=new FileInputStream(filename);
    int b;
    
    while ((b=fo.read())!=-1)
      sb.append((char)b);
    fo.close();

    // read original to staticDeviceProps
    fo=new FileInputStream(filename);
    // The file is parsed a second time so that each original value is known and can be found again
    // inside its line.
    staticDeviceProps.load(fo);
    fo.close();
    
    // trim properties
    resolveProperties(staticDeviceProps,false);
    
    String s = "\n" + new String(sb);
    for (Iterator it=staticDeviceProps.keySet().iterator(); it.hasNext();)
      {
      // Der Key
      final String key= (String)it.next();

      // Der (originale) Value zum Key
      String val= (String)staticDeviceProps.get(key);

      // find the line of the key: it follows a line separator and the key
      // is followed by '=', blank or tab
      String lineSep=n;
      // The key must follow a line separator and be followed by '=', a blank or a tab. The
      // platform separator is tried first, then "\n" for files with Unix line ends. On Unix both
      // groups search the same strings.
      int pos=s.indexOf(lineSep+key+"=");
      if (pos==-1)
        {
        lineSep=n;
        pos=s.indexOf(lineSep+key+" ");
        }
      if (pos==-1)
        {
        lineSep=n;
        pos=s.indexOf(lineSep+key+"\t");
        }
      if (pos==-1)
        {
        lineSep="\n";
        pos=s.indexOf(lineSep+key+"=");
        }
      if (pos==-1)
        {
        lineSep="\n";
        pos=s.indexOf(lineSep+key+" ");
        }
      if (pos==-1)
        {
        lineSep="\n";
        pos=s.indexOf(lineSep+key+"\t");
        }
        
      if (pos!=-1)
        {
        // Das ist in der Datei die Zeile, die wir ersetzen werden (lineStart bis lineEnd)
        int lineStart=pos+lineSep.length();
        // The line end is looked up with the same separator that matched before the key.
        int lineEnd=s.indexOf(lineSep,lineStart);
        
        // the last line may have no line separator
        if (lineEnd==-1)
          lineEnd=s.length();
        
        // Wenn wir jetzt den Key entfernen, hoffen wir auf den Value.
        String oldEntryWOKey=s.substring(lineStart+key.length(),lineEnd);
        
        if (val!=null)
          val=val.trim();
        
        // everything following the old value (e.g. comments and blanks)
        String oldValueWithCommentsAndBlanks;
        // Everything after the first occurrence of the old value in the line is kept. Example: for
        // "port = 8080 # server" with value "8080", the tail is " # server", and with new value
        // 9090 the line becomes "port=9090 # server".
        int valPos=(val.length()!=0) ? oldEntryWOKey.indexOf(val) : -1;
        if (valPos!=-1)
          oldValueWithCommentsAndBlanks=oldEntryWOKey.substring(valPos+val.length(),oldEntryWOKey.length());
        else if (val.length()!=0)
          oldValueWithCommentsAndBlanks="";
        else
          oldValueWithCommentsAndBlanks=oldEntryWOKey.substring(1,oldEntryWOKey.length());
        
        // A key that is in the file but not in the given properties keeps its line unchanged and
        // only causes a warning.
        String newValue=(String)clonedProperties.get(key);
        if (newValue==null)
          {
          Log.warn("Speichern von "+name+ ": Schl\u00fcssel '"+key+"' nicht gefunden.");
          continue;
          }// end if
        
        // Keys that were replaced in the file are removed here, so only keys not present in the
        // file are left to append.
        clonedProperties.remove(key);
        
        String newEntry=key+"="+newValue+oldValueWithCommentsAndBlanks;
        // The old line text excludes its separator, so line breaks are left as they were.
        s=s.substring(0,lineStart)+newEntry+s.substring(lineEnd);
        }// end if

      }

    // append all properties which were not found in the file
    for (Iterator it = clonedProperties.keySet().iterator(); it.hasNext(); )
      {
      String key=(String)it.next();
      String value=clonedProperties.getProperty(key);
      // Appended keys and values are written raw, without the escaping that Properties.store would
      // apply.
      s=s + key + "=" + value + LINE_SEPARATOR;
      }
      
    // write to file
    FileOutputStream fout=new FileOutputStream(filename);
    // Characters outside ISO-8859-1 are encoded as '?'.
    byte[] stringb=s.substring(1).getBytes("ISO-8859-1");
    for (int i=0;i<stringb.length;i++)
      fout.write(stringb[i]);
    fout.close();
    }// end method
  
  /**
   * Write a properties file to the disk, adding a nice header and descriptions to each
   * value. The keys are sorted in alphabetical order.
   * 
   * @param name name of the file
   * @param properties  the saved properties
   * @param descriptions  string descriptions of the keys
   *
   * @throws IOException if the write operation failed (file not found/access denied etc.)
   */
  public static void writePropertiesFile(String name,
                                         Properties properties, 
                                         Properties descriptions)
                           throws IOException
    {
    String filename=name;
    String txt;
    final String eol=LINE_SEPARATOR;
    String n=eol;
    // The set sorts whole entry strings, not keys. Described entries start with two separators and
    // a '#' block; undescribed ones start with one separator and the key. Because line-break
    // characters sort before letters, all described entries come first, each group in key order.
    final TreeSet<String> ts=new TreeSet<String>();  // sort them
    
    // traverse properties
    for (Iterator it = properties.keySet().iterator(); it.hasNext(); )
      {
      String key=(String)it.next();
      String value=properties.getProperty(key);
      String s=(String)descriptions.get(key);
      
      // build description
      if (s!=null)
        {
        // The text of the entry's description is placed between two rows of '#' so that
        // Properties.load reads it as comment lines.
        s=n+
          n+
          "####################"+eol+
          "# "+key+": "+
          eol+
          "# "+s+
          eol+
          "####################"+
          eol;
        }// end if
      else
        s=n;
        
      ts.add(s+key+"="+value+eol);
      }// next key

    // open output stream
    FileOutputStream outputStream=new FileOutputStream(filename);

    // write header
    txt=eol+
        "############################################################"+eol+
        "#"+eol+
        "#    LUIS ePayment properties file"+eol+
        "#"+eol+
        "#             name: "+name+eol+
        "#         encoding: ISO 8859-1"+eol+
        "#    last modified: "+Calendar.getInstance().getTime().toString()+eol+
        "#        copyright: Example Vendor Corp."+eol+
        "#                   Example Street 1"+eol +
        "#                   00000 Exampletown"+eol+
        "#                   Exampleland"+eol+
        "#                   http://www.vendor.example"+eol+
        "#"+eol+
        "############################################################"+eol+
        eol;

    // The header is written as ISO-8859-1, matching the encoding it declares.
    byte[] stringBytes=txt.getBytes("ISO-8859-1");
    for (int i=0;i<stringBytes.length;i++)
      outputStream.write(stringBytes[i]);

    // write ordered property content
    String s;
    for (Iterator it=ts.iterator();it.hasNext();)
    	{
    	s=(String)it.next();
    	stringBytes=s.getBytes("ISO-8859-1");
    	for (int i=0;i<stringBytes.length;i++)
          outputStream.write(stringBytes[i]);
    	}// next entry

    outputStream.close();
    }// end method
  
  /**
   * Execute a shell command - like at the command prompt.
   * 
   * @param shellCmd  command
   * @param wait if true wait for the shell command to complete, return the rCode
   * @return return code (0, if <code>wait</code> is false)
   */
  @SuppressWarnings("unused")
  private static int execShell(String shellCmd, boolean wait) throws IOException
    {
    Log.debug("## native call: "+shellCmd);
    
    int rCode=0;
    if(wait)
      {
      // The waiting branch runs the command through /bin/sh -c, so pipes and redirections work
      // there. The non-waiting branch below has Runtime.exec split the string on whitespace
      // without any shell.
      Process p=Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", shellCmd});
      new StreamGobbler(p.getErrorStream()).start();
      new StreamGobbler(p.getInputStream()).start();
      try
        {
        rCode=p.waitFor();
        }
      catch(Throwable tw)
        {
        // Interruption or any other failure while waiting is reported as return code -1.
        Log.warn(tw);
        rCode=-1;
        }
      Log.debug("## native call: "+shellCmd+" ==> "+Integer.toString(rCode));
      }// end if
    else
      {
      Process p=Runtime.getRuntime().exec(shellCmd);
      }// end if

    return rCode;
    }// end method
  
  /**
   * Execute a command - without any shell called.
   * If no output is required (e.g. the shell/the application just returns a
   * return code) this is your method.
   * 
   * @param cmd   the command which should be executed
   * @param wait if true wait for the shell command to complete, return the rCode
   * @return return code (0, if <code>wait</code> is false; -1 on error)
   */
  private static int execCommand(String cmd, boolean wait)
    {
    Log.debug("## native call: "+cmd);
    
    int rCode=0;
    try
      {
      // Runtime.exec(String) splits the command on whitespace; quotes do not group arguments.
      Process p=Runtime.getRuntime().exec(cmd);
      new StreamGobbler(p.getErrorStream()).start();
      new StreamGobbler(p.getInputStream()).start();
      
      if(wait)
        rCode=p.waitFor();
      }
    catch(Throwable tw)
      {
      Log.warn(tw);
      rCode=-1;
      }
    finally
      {
      // The result is logged only when waiting, because without waiting the return code is always
      // 0 or -1.
      if(wait)
        {
        Log.debug("## native call: "+cmd+" ==> "+Integer.toString(rCode));
        }// end if
      }// end finally
    
    return rCode;
    }// end method
  
  /**
   * Execute a command directly, supply the working dir and return rcode.
   * Should generate no shell. Standard out and error are dumped to System.out
   * (process standard output is always shell/application dependent).
   */
  private static int execInDirectory(String[] cmdArray, boolean wait, String workingDir)
                                                                      throws IOException, InterruptedException
    {
    int rCode=0;
    
    // Display command array in log
    final StringBuffer logMessage=new StringBuffer(256);
    if(wait)
      logMessage.append("\t\tnativeCall  (sync): ");
    else
      logMessage.append("\t\tnativeCall (async): ");
    
    for (int i=0;i<cmdArray.length;i++)
      {
      logMessage.append(cmdArray[i]).append(" ");
      }// next
    Log.debug(logMessage.toString());
    
    // Display working directory in log
    Log.debug("\t\t        workingDir: "+workingDir);

    // execute command
    Process proc = Runtime.getRuntime().exec(cmdArray,null,new File(workingDir));
    
    // Display output to this console
    StreamGobbler errorGobbler  = new StreamGobbler(proc.getErrorStream());
    StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream());
    // Both streams are drained on their own threads, and started before waitFor, so the child does
    // not stall once a pipe buffer fills.
    errorGobbler.start();
    outputGobbler.start();

    // wait for process to complete
    if(wait)
      {
      rCode=proc.waitFor();
      Log.debug("\t\t          returned: "+rCode);
      }// end if
    
    return rCode;
    }// end method
  
  /**
   * Executes the command <code>cmd</code>; its standard output
   * is dumped to <code>output</code>.
   * 
   * @param cmd       Command which should be executed on command prompt.
   * @param output    StringBuffer for the standard output of the command
   * 
   * @return return code
   */
  private static int execCapture(String cmd, StringBuffer output)
    {
	return execCapture(cmd, output, null);
    }// end method

  /**
   * Executes the command <code>cmd</code>; its standard output
   * is dumped to <code>output</code>.
   * 
   * @param cmd       Command which should be executed on command prompt.
   * @param output    StringBuffer for the standard output of the command
   * @param errbuffer not used
   * 
   * @return return code
   */
  private static int execCapture(String cmd, StringBuffer output, StringBuffer errbuffer)
    {
	// Stays -1 if exec throws before the process reports an exit value.
	int rCode=-1;
	Log.debug("Executing native command: "+cmd);
	
	try
	  {
	  Process p=Runtime.getRuntime().exec(cmd);
	  BufferedReader outputStream=new BufferedReader(new InputStreamReader(p.getInputStream()));  // buffered for efficiency reasons
	  BufferedReader errorStream=new BufferedReader(new InputStreamReader(p.getErrorStream()));
	  new StreamGobbler(p.getErrorStream()).start();
	  
	  boolean finished=false;
      do
        {
        try
          {
          // exitValue throws IllegalThreadStateException while the process is still running, so
          // this loop polls until it ends.
          rCode=p.exitValue();      // if this does not throw an exception, the process has finished
          finished=true;
          }// end try
        catch(IllegalThreadStateException ite)
          {
          // The process has not yet terminated - read data
          while(outputStream.ready())
            {
            String line=outputStream.readLine();
            output.append(line).append(LINE_SEPARATOR);
            Log.debug(line);
            }// end while
          }// end catch
        }// end do
      while(!finished);
      
      // finally flush the rest of the buffer
      while(outputStream.ready())
        {
        String line=outputStream.readLine();
        output.append(line).append(LINE_SEPARATOR);
        
        Log.debug(line);
        }// end while

	  }// end try
	catch(IOException ioExc)
	  {
	  Log.warn(ioExc);
      
	  // The error text goes into the caller's buffer as well, so the captured output shows why the
	  // command failed.
	  output.append(LINE_SEPARATOR+"Fehler bei der Ausfuehrung: "+ioExc.toString());
	  }// end catch

	Log.debug("Ok. ReturnCode is "+rCode);

	return rCode;
    }// end method
    
  /**
   * Simple file copy routine.
   * File locking is not considered with this routine!
   */
  private static void copyFile(String fromFileName, String toFileName)
                                                                      throws IOException
    {
    int bufferSize=4096;              // heuristic size of 4kb
    byte[] dataBuffer=new byte[bufferSize];
    int len;
    
    FileInputStream in=new FileInputStream(fromFileName);
    FileOutputStream out=new FileOutputStream(toFileName);
    len=in.read(dataBuffer);
    
    // read returns -1 only at end of file, so a read of zero bytes keeps looping.
    while(len>=0)
      {
      out.write(dataBuffer, 0, len);
      len=in.read(dataBuffer);
      }// end while

    out.flush();
    out.close();
    in.close();
    }// end method
  
  /**
   * @return true, if a file exists, otherwise false
   */
  private static boolean fileExists(String name)
    {
    return (new File(name)).exists();
    }// end method
  
  /**
   * Delete a file.
   * @return true, if the file could be deleted and existed, false otherwise (file didn't exists)
   */
  public static boolean deleteFile(String name)
    {
    final File f=new File(name);
    // Returns false both when the file did not exist and when deletion failed.
    return f.delete();
    }// end method
  
  /**
   * Return last modification time of a file. If the file does not exist,
   * zero is returned.
   * @param name name of the file
   */
  public static long lastModified(String name)
    {
    final File f=new File(name);
    // A missing file gives 0, the same value File.lastModified uses for failure.
    if(!f.exists())
      return 0;
    else
      return f.lastModified();
    }// end method
  
  /**
   * Rename a file.
   * @param name        name of the file to be renamed (source file)
   * @param newName     the new name of the file
   * @return true, if the file existed and could be renamed, otherwise
   * false.
   */
  public static boolean renameFile(String name, String newName)
    {
    final File f=new File(name);
    if(f.exists())
      return f.renameTo(new File(newName));
    else
      return false;
    }// end method
    
  /**
   * gzip a file compression - we do NOT delete the original file
   * @param name filename of the raw file
   */
  public static void gzipFile(String name) throws IOException
    {
    final BufferedInputStream in=new BufferedInputStream(new FileInputStream(name));
    // Any existing name.gz is overwritten; the original file is left in place.
    final BufferedOutputStream out=new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(name+".gz")));
    
    byte[] buf=new byte[4096];
    int bytes;
    try
      {
      while ((bytes=in.read(buf))>0)
        out.write(buf,0,bytes);
      }// end try
    finally
      {
      in.close();
      // Closing the GZIP stream writes the gzip trailer; without it the .gz file is incomplete.
      out.close();
      }// end finally
    }// end method
    
  /**
  * Decompress the file <code>name</code>.gz into the file <code>name</code>.
  */
  private static void gunzipFile(String name) throws IOException
    {
    // Reads name.gz and overwrites name if it exists.
    final BufferedInputStream in=new BufferedInputStream(new GZIPInputStream(new FileInputStream(name+".gz")));
    final BufferedOutputStream out=new BufferedOutputStream(new FileOutputStream(name));
    byte[] buf=new byte[4096];
    int read;
    
    try
      {
      while ((read=in.read(buf)) > 0)
        out.write(buf, 0, read);
      }// end try
    finally
      {
      in.close();
      out.close();
      }// end finally
    }// end method
  
  /**
   * Block while a file exists and has been written to within the last
   * <code>maxWriteQuietMillis</code> milliseconds or until a maximum time is elapsed.
   * 
   * @param path the full path of the file
   * @param maxWriteQuietMillis contiguous file quiet milliseconds (no change)
   * @param maxWaitMillis maximum wait milliseconds (if zero, no limit is considered)
   * 
   * @throws IOException if the timeout is exceeded or the file does not exist.
   */
  @SuppressWarnings("unused")
  private static void waitForFile(String path, long maxWriteQuietMillis, long maxWaitMillis) throws IOException
    {
    File f=new File(path);
    long wmq=maxWriteQuietMillis;   // shortness
    long now=System.currentTimeMillis();
    // Waits while the file was modified less than wmq ms ago. Example: with wmq=2000 and the last
    // write 500 ms ago, it sleeps and checks again. A missing file ends the loop at once.
    while(f.exists() && (System.currentTimeMillis()-f.lastModified())<wmq)
      {
      if(maxWaitMillis>0)
        {
        // The limit is checked once per 500 ms poll, so the wait can run up to about 500 ms past
        // maxWaitMillis before throwing.
        if((System.currentTimeMillis()-now)>=maxWaitMillis)
          throw new IOException("Timeout while waiting for file "+path);
        }// end if
      
      DataConverter.sleepMillis(500);
      }// end while
    
    // the file must exist
    if(!f.exists())
      throw new FileNotFoundException("File not found: "+path);
    }// end method
  }// end class
