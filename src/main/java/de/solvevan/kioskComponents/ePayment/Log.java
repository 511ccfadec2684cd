package de.solvevan.kioskComponents.ePayment;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
*  This log implementation wraps the real logging system configuration; by default we use log4j.
*  The advantage of this little wrapping code is to provide automatic checking of the log
*  file configuration (by calling {@linkplain #getInstance(String)}).
*/
public final class Log 
  {
  // The lock object for synchronization on the instance variable
  private static final Object lock=new Object();
  
  // Message prefixes
  private static String EFT_OUT_PREFIX="\t-->EFT: ";
  private static String EFT_IN_PREFIX="\t<--EFT: ";
  private static String IKA_OUT_PREFIX="\t-->IKA: ";
  private static String IKA_IN_PREFIX="\t<--IKA: ";
  private static String INDENT_2="\t\t";
  private static String CAPI_OUT_PREFIX="\t\t-->CAPI: ";
  private static String CAPI_IN_PREFIX="\t\t<--CAPI: ";
  private static String INDENT_3="\t\t\t";
  private static String CAPI_CALL_MARK=" -->CAPI    ";
  private static String CAPI_RETURN_MARK=" <--CAPI    ";
  private static String CAPI_CALLBACK_MARK="    CAPI--> ";
  private static String CAPI_CALLBACK_RETURN_MARK="    CAPI<-- ";
  private static String NATIVE_OUT_PREFIX="\t\t\t-> ";
  private static String NATIVE_IN_PREFIX="\t\t\t<- ";
  
  // The actual logger
  private Logger logger=null;
  
  // The default instance variable
  private static Log instance=null;
  
  // The path to the log4j configuration file (default: "./LUIS_ePayment.xml")
  private static String configPath="./LUIS_ePayment.xml";

  private Log(Logger lg)
    {
    logger=lg;
    }// end constructor
  
  @SuppressWarnings("unused")
  private static Log defaultInstance()
    {
    return getInstance(configPath);
    }// end method
  
  /**
   * Return a log instance, reading the configuration file from the given path.
   * If the configuration file is not found, a warning is printed to System.out.
   * The log instance is not a singleton, successive calls to this method will
   * always return the same instance; however, the log configuration will be re-read
   * if the given path is different from the last one.</br>
   * 
   * @param path the full name of the log4j configuration file
   * @return the log instance
   */
  public static final Log getInstance(String path) 
    {
    synchronized(lock)
      {
      // null means the default path; paths are compared in their absolute form
      File f=new File(path!=null ? path : "./LUIS_ePayment.xml");
      path=f.getAbsolutePath();
      
      // A new instance is only created if there is none yet or the path changed
      if(instance==null || configPath==null || !configPath.equals(path))
        {
        // Check if the config file exists and is readable
        if(path!=null)
          {
          
          // ...check if the file is really there
          if(!f.exists())
            {
            System.out.println("WARNING: log4j configuration file '"+path+"' not found.");
            }
          // ...check if the file is really a file
          else if(!f.isFile())
            {
            System.out.println("WARNING: log4j configuration file '"+path+"' is NOT a file.");
            }
          // ...check if we can read the file
          else if(!f.canRead())
            {
            System.out.println("WARNING: log4j configuration file '"+path+"' is NOT readable.");
            }
          // ...finally apply the configuration and watch the file for changes
          else
            {
            DOMConfigurator.configureAndWatch(path,60000);
            }
          }// end if
        
        // remember the (global through static) configuration path
        configPath=path;
        
        // we need a new instance
        instance=new Log(Logger.getLogger("ePay"));
        
        Log.info(FileUtil.LINE_SEPARATOR
                +FileUtil.LINE_SEPARATOR
                +FileUtil.LINE_SEPARATOR
                +FileUtil.LINE_SEPARATOR
                +FileUtil.LINE_SEPARATOR
                +"========================================"+FileUtil.LINE_SEPARATOR
                +"\tSTART LOGGING "+FileUtil.LINE_SEPARATOR
                +FileUtil.LINE_SEPARATOR
                +"\tlog4j config file: '"+configPath+"'"+FileUtil.LINE_SEPARATOR
                +"========================================"+FileUtil.LINE_SEPARATOR);
      
        }// end if
        
      return instance;
      }// end synchronized
      
    }// end method
  
  /**
   * Log a message at level [error].
   * @param s a message
   */
  @SuppressWarnings("javadoc")
  public static void error(String s)
    {
    final Log log=getInstance(configPath);
    log.logger.error(s);
    }// end method
  @SuppressWarnings("javadoc")
  public static void error(Throwable exc)
    {
    final Log log=getInstance(configPath);
    log.logger.error(stackTraceToString(exc));
    }// end method
  @SuppressWarnings("unused")
  private static void error(String s, Throwable exc)
    {
    final Log log=getInstance(configPath);
    log.logger.error(s, exc);
    }// end method
  
  /**
   * Log a message at level [warn].
   * @param s a message
   */
  @SuppressWarnings("javadoc")
  public static void warn(String s)
    {
    final Log log=getInstance(configPath);
    log.logger.warn(s);
    }// end method
  @SuppressWarnings("javadoc")
  public static void warn(Throwable exc)
    {
    final Log log=getInstance(configPath);
    log.logger.warn(stackTraceToString(exc));
    }// end method
  @SuppressWarnings("unused")
  private static void warn(String s, Throwable exc)
    {
    final Log log=getInstance(configPath);
    log.logger.warn(s, exc);
    }// end method
  
  /**
   * Log a message at level [info].
   * @param s a message
   */
  @SuppressWarnings("javadoc")
  public static void info(String s)
    {
    final Log log=getInstance(configPath);
    if(log.logger.isInfoEnabled())
      {
      log.logger.info(s);
      }// end if
    }// end method
  @SuppressWarnings("unused")
  private static void info(Throwable exc)
    {
    final Log log=getInstance(configPath);
    if(log.logger.isInfoEnabled())
      {
      log.logger.info(stackTraceToString(exc));
      }// end if
    }// end method
  @SuppressWarnings("unused")
  private static void info(String s, Throwable exc)
    {
    final Log log=getInstance(configPath);
    if(log.logger.isInfoEnabled())
      {
      log.logger.info(s, exc);
      }// end if
    }// end method
  
  /**
   * Log a message at level [debug].
   * @param s a message
   */
  @SuppressWarnings("javadoc")
  public static void debug(String s)
    {
    final Log log=getInstance(configPath);
    if(log.logger.isDebugEnabled())
      {
      log.logger.debug(s);
      }// end if
    }// end method
  @SuppressWarnings("javadoc")
  public static void debug(Throwable exc)
    {
    final Log log=getInstance(configPath);
    if(log.logger.isDebugEnabled())
      {
      log.logger.debug(stackTraceToString(exc));
      }// end if
    }// end method
  @SuppressWarnings("unused")
  private static void debug(String s, Throwable exc)
    {
    final Log log=getInstance(configPath);
    if(log.logger.isDebugEnabled())
      {
      log.logger.debug(s, exc);
      }// end if
    }// end method
  
  private static String stackTraceToString(Throwable exc)
    {
    StringWriter sw=new StringWriter();
    exc.printStackTrace(new PrintWriter(sw));
    return sw.toString();
    }// end method
  }// end class
