package de.solvevan.kioskComponents.ePayment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Calendar;
import java.util.Date;

/**
 * Any object with this class can be used to trace a calling method. When creating an
 * instance, the name of the calling method has to be passed to the constructor. The
 * version (from AbstractSession) and the given name are appended to a
 * suitable string and written to the Log. When calling exit() the CallTrace writes a
 * message to the Log that the last called method has ended. <br/>
 *
 */
public class CallTrace
  {
  // All messages written by a CallTrace start with this mark
  private static final String ENTER_MARK=" ==> ";
  private static final String EXIT_MARK=" <== ";
  private static final String SEPARATOR=": ";
  
  private String name=null;
  private String prefix=null;
  
  /**
   * Creates an instance of CallTrace and builds a report to the Log that enables the
   * user to get the name of the calling method and its version
   *
   * @param name the name of the input method that should be traced
   */
  public CallTrace(String name)
    {
    this.name=name;    
    if(this.name!=null)
      Log.info(ENTER_MARK+this.name+"\t\t["+AbstractSession.getVersion()+"]");
    }
  
  /**
   * Creates an instance of CallTrace and appends a given String to a suitable message
   * that writes itself to the Log to trace the calling method and its version
   *
   * @param name the name of the input method that should be traced
   * @param prefix a String that is used as prefix to the start mark <code>==></code>
   */
  private CallTrace(String name, String prefix)
    {
    this(name, prefix, AbstractSession.getVersion());
    }

  /**
   * Creates an instance of CallTrace and appends a given String to a suitable message
   * that writes itself to the Log to trace the calling method. The reported version of
   * the traced method can be set manually.
   *
   * @param name the name of the input method that should be traced
   * @param prefix a String that is used as prefix to the start mark <code>==></code>
   * @param version the version of the traced method
   */
  private CallTrace(String name, String prefix, String version)
    {
    this.name=name;
    this.prefix=prefix;
    if(this.name!=null)
      Log.info(prefix+ENTER_MARK+this.name+"\t\t["+version+"]");
    }
 
  /**
   * Writes the name of the last called method to the Log and sets the internal variable
   * name to null.
   */
  public final void exit()
    {
    if(name!=null)
      Log.info((prefix==null?"":prefix)+EXIT_MARK+name);
    name=null;
    }
  
  
  private void exit(short i)
    {
    if(name!=null)
      Log.info((prefix==null?"":prefix)+EXIT_MARK+name+SEPARATOR+i);
    name=null;
    }

  
  private void exit(int i)
    {
    if(name!=null)
      Log.info((prefix==null?"":prefix)+EXIT_MARK+name+SEPARATOR+i);
    name=null;
    }
  
   
  private void exit(long i)
    {
    if(name!=null)
      Log.info((prefix==null?"":prefix)+EXIT_MARK+name+SEPARATOR+i);
    name=null;
    }

  
  private void exit(float i)
    {
    if(name!=null)
      Log.info((prefix==null?"":prefix)+EXIT_MARK+name+SEPARATOR+i);
    name=null;
    }

  
  private void exit(double i)
    {
    if(name!=null)
      Log.info((prefix==null?"":prefix)+EXIT_MARK+name+SEPARATOR+i);
    name=null;
    }

  
  /**
   * Writes the name of the last called method, the given boolean value and the
   * separators to the Log and sets the internal variable name to null.
   *
   * @param b some boolean value
   */
  public final void exit(boolean b)
    {
    if(name!=null)
      Log.info((prefix==null?"":prefix)+EXIT_MARK+name+SEPARATOR+b);
    name=null;
    }
  
  
  /**
   * Writes the name of the last called method, the given String and the
   * separators to the Log and sets the internal variable name to null.
   *
   * @param s a String value that is returned by the traced method
   */
  public final void exit(String s)
    {
    if(name!=null)
      Log.info((prefix==null?"":prefix)+EXIT_MARK+name+SEPARATOR
              +(s==null?"null":s));
    name=null;
    }
  

  private void exit(Date dt)
    {
    if(name!=null)
      Log.info((prefix==null?"":prefix)+EXIT_MARK+name+SEPARATOR
              +(dt==null?"null":DataConverter.isoDateTimeFormat.format(dt)));
    name=null;
    }

  
  private void exit(Calendar cal)
    {
    if(name!=null)
      Log.info((prefix==null?"":prefix)+EXIT_MARK+name+SEPARATOR
              +(cal==null?"null":DataConverter.isoDateTimeFormat.format(cal.getTime())));
    name=null;
    }
  
  
  /**
   * Writes the name of the last called method, the given Object and the separators
   * to the Log and sets the internal variable name to null. This method
   * calls the 'toString()' of the Object or calls exit() directly having a null
   * Object as input.
   *
   * @param s a Object value that is returned by the traced method
   */
  public final void exit(Object s)
    {
    if(s==null)
      {
      exit();
      return;
      }
    
    exit(s.toString());
    }

  
  public CallTrace()
    {
    }
  
  
  public static String getLocalHostAddress() throws IOException
    {
    // get the inet address
    final InetAddress iNet=InetAddress.getLocalHost();
    
    // get the host address
    return iNet.getHostAddress();
    }// end method
  
  
  public static String getMacAddress() throws IOException
    {
    // get the inet address
    final InetAddress address=InetAddress.getLocalHost();
    
    // get the network interface containing an inet (host) address
    final NetworkInterface iFace=NetworkInterface.getByInetAddress(address);
    
    // returns the hardware address (MAC) of the interface
    final byte[] macAddress=iFace==null?null:iFace.getHardwareAddress();
    if(macAddress==null)
      throw new IOException("no hardware address available for "+address);
    
    // concatenate the MAC address bytes, dash separated
    final StringBuilder macAddressBuffer=new StringBuilder();
    for(int i=0;i<macAddress.length;i++)
      {
      macAddressBuffer.append(String.format("%02X%s", macAddress[i], (i<macAddress.length-1)?"-":""));
      }// next i
    return macAddressBuffer.toString();
    }// end method
  
  }// end class
