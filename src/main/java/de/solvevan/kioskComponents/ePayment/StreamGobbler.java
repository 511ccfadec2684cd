package de.solvevan.kioskComponents.ePayment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * An little utility class for displaying the output and error 
 * stream of an external process after initiating (execing)
 * it:<br>
 * 1.) Create new external process by use of the {@linkplain Runtime}-Objects methods<br>
 * 2.) Create new objects of type {@linkplain StreamGobbler} (2 buffers needed!)<br>
 * 3.) Start the buffers by use of the method {@linkplain #start()} before waiting for the
 * process to complete, possibly by use of {@linkplain Process#waitFor()}<br>
 * 4.) Wait for the process to complete<br>
 */
public final class StreamGobbler extends Thread
  {
  private InputStream  input;
  private OutputStream output;
  
  /**
   * Create a new StreamGobbler with no further settings: we dump any output to System.out.
   * Don't miss out calling start() on the new object!
   * @param is InputStream receiving the data from the process
   */
  StreamGobbler(InputStream is)
    {
    this(is, null);
    }// end method
  
  /**
   * @param is InputStream receiving the data from the process
   * @param os currently not in use.
   */
  private StreamGobbler(InputStream is, OutputStream os)
    {
    input  = is;
    // The os argument is ignored, so output is always null and lines go only to System.out.
    output = null;
    }// end method
  
  /**
   * Read the contents of the InputStream line by line; each line is
   * written to the OutputStream (if any) and dumped to System.out.
   */
  @Override
  public final void run()
    {
    try
      {
      PrintWriter pw = null;
      
      if(output != null)
        pw=new PrintWriter(output);

      // Uses the platform default charset to decode the process output.
      BufferedReader br=new BufferedReader(new InputStreamReader(input));
      String line;
      // Runs until the process closes the stream; the thread then ends by itself.
      while((line = br.readLine()) != null) 
        {
        if(pw != null)
          pw.println(line);
        // Dump message to console
        System.out.println("\t\tnativeCall        : "+line);
        }// end while
  
      if(pw != null)
        pw.flush();
      }// end try
    catch(IOException ioe)
      {
      // An IOException ends the thread after printing the trace, and any remaining output is no
      // longer read.
      ioe.printStackTrace();  
      }// end catch
    }// end method
  }// end class
