package de.solvevan.kioskComponents.ePayment;

import java.io.PrintStream;
import java.util.prefs.Preferences;

/**
 * A class for identifying the operating system and the architecture the JVM is
 * running on. We provide platform hints for the most often used platforms:<br>
 * <li>{@linkplain #OS_WINDOWS}/32: Windows 32bit</li>
 * <li>{@linkplain #OS_WINDOWS}/64: Windows 64bit</li>
 * <li>{@linkplain #OS_LINUX}/32: Linux 32bit</li>
 * <li>{@linkplain #OS_LINUX}/64: Linux 64bit</li>
 * <li>{@linkplain #OS_HPUX}/32: HP-UX 32bit</li>
 * <li>{@linkplain #OS_HPUX}/64: HP-UX 64bit</li>
 * <li>{@linkplain #OS_AIX}/32: AIX 32bit</li>
 * <li>{@linkplain #OS_AIX}/64: AIX 64bit</li>
 * <li>{@linkplain #OS_MACOSX}/64: MAC OS X 64bit</li>
 */
public final class OsDetector
  {
  /**
   * Unknown operating system for all bits.
   */
  @SuppressWarnings("javadoc")
  private final static int OS_UNKNOWN=-1;
  @SuppressWarnings("javadoc")
  private static int OS_LINUX=0;
  @SuppressWarnings("javadoc")
  private static int OS_WINDOWS=1;
  @SuppressWarnings("javadoc")
  private final static int OS_SOLARIS=2;
  @SuppressWarnings("javadoc")
  private final static int OS_MACOSX=3;
  @SuppressWarnings("javadoc")
  private final static int OS_AIX=4;
  @SuppressWarnings("javadoc")
  private final static int OS_HPUX=5;
  @SuppressWarnings("javadoc")
  private final static int OS_OS400=6;
  @SuppressWarnings("javadoc")
  private final static int OS_OS390=7;
  
  // The detected operating system type
  private static int osType=OS_UNKNOWN;
  
  // The detected architecture (32 or 64bits)
  private static int arch=0;
  
  /**
   * Check, if the current operating system of the JVM matches the parameters
   * of the given platform hint.
   * @param hintType one of {@linkplain #OS_LINUX}, {@linkplain #OS_WINDOWS},
   *        {@linkplain #OS_SOLARIS}, {@linkplain #OS_MACOSX}, 
   *        {@linkplain #OS_AIX}, {@linkplain #OS_HPUX}, 
   *        {@linkplain #OS_OS400}, {@linkplain #OS_OS390}
   * @param hintArch 32 or 64.
   * 
   * @return true, if the current operating system of the JVM matches the
   *        specified platform, false otherwise.
   */
  public static boolean matchesPlatform(int hintType, int hintArch)
    {
    detectPlatform();
    // Both the OS type and the architecture must match; an unknown architecture (0) never equals a
    // hint of 32 or 64.
    if(hintType==osType &&
       hintArch==arch)
      {
      return true;
      }// end if
    
    return false;
    }// end method
  
  /**
   * Check, if the given operating system matches the JVM's operating
   * system type (i.e. {@linkplain #OS_LINUX}, {@linkplain #OS_WINDOWS}, {@linkplain #OS_SOLARIS},...)
   * The architecture (32bit or 64bit) is not checked.<br>
   * @param type a platform type (one of {@linkplain #OS_LINUX}, {@linkplain #OS_WINDOWS},
   *        {@linkplain #OS_SOLARIS}, {@linkplain #OS_MACOSX}, 
   *        {@linkplain #OS_AIX}, {@linkplain #OS_HPUX}, 
   *        {@linkplain #OS_OS400}, {@linkplain #OS_OS390})
   *        
   * @return true, if the operating system the jvm is running on is the
   *         specified operating system regardless of architecture, false otherwise.
   */
  @SuppressWarnings("unused")
  private static boolean isOsType(int type)
    {
    detectPlatform();
    if(type==osType)
      {
      return true;
      }// end if
    
    return false;
    }// end method
  
  /**
   * Check if the calling process can write to the system preferences root
   * (HKEY_LOCAL_MACHINE on Windows).
   */
  @SuppressWarnings("unused")
  private static boolean isRunningAsAdmin()
    {
    Preferences prf=Preferences.systemRoot();
    
    // System.err is switched off while writing to the system preferences
    PrintStream err=System.err;
    // System.err is replaced for the duration, so output printed by the preferences backend during
    // a failed write does not reach the console; the finally block restores it on every path.
    synchronized(err)
      {
      System.setErr(null);
      try
        {
        // Set a preference in the preferences system
        prf.put("isRunningAsAdmin","yes");
        // Now remove that preference again
        prf.remove("isRunningAsAdmin");
        // flush the system 
        prf.flush();
        
        // we could write to the system root
        return true;
        }// end try
      catch (Throwable tw)
        {
        // we could not write to the system root
        return false;
        }// end catch
      finally
        {
        // Stellt System.err wieder her
        System.setErr(err);
        }// end finally
      }// end synchronized
    }// end method
  
  /**
   * Detect the platform the JVM is running on - we check
   * <li><code>System.getProperty("os.name")</code></li>
   * <li><code>System.getProperty("os.arch")</code></li>
   */
  private static void detectPlatform()
    {
    // Detection runs only until either the OS or the architecture is recognised. If neither
    // matches, it repeats on every call.
    if(osType!=OS_UNKNOWN || arch!=0)
      return;

    // Comparisons below ignore case anyway; lowercasing only matters for the startsWith checks.
    final String osName=System.getProperty("os.name").toLowerCase();
    final String cpuArch=System.getProperty("os.arch").toLowerCase();
    
    // set platform from system property values
    if(osName!=null)
      {
      // Only "win" and "sun" are matched as prefixes; every other name must match exactly,
      // otherwise osType stays OS_UNKNOWN.
      if(osName.equalsIgnoreCase("linux"))
        osType=OS_LINUX;
      else if(osName.startsWith("win"))
        osType=OS_WINDOWS;
      else if(osName.equalsIgnoreCase("aix"))
        osType=OS_AIX;
      else if(osName.equalsIgnoreCase("hpux"))
        osType=OS_HPUX;
      else if(osName.startsWith("sun") || osName.equalsIgnoreCase("solaris"))
        osType=OS_SOLARIS;
      else if(osName.equalsIgnoreCase("macosx") || osName.equalsIgnoreCase("darwin"))
        osType=OS_MACOSX;
      else if(osName.equalsIgnoreCase("os/400"))
        osType=OS_OS400;
      else if(osName.equalsIgnoreCase("os/390"))
        osType=OS_OS390;
      }// end if
    
    // set architecture from system property values
    if(cpuArch!=null)
      {
      // An os.arch value not listed here leaves arch at 0, so matchesPlatform
      // returns false for both 32 and 64. Note that "ia64" counts as 64 and "ia64_32" as 32.
      if(cpuArch.equalsIgnoreCase("i386") ||
         cpuArch.equalsIgnoreCase("i686") ||
         cpuArch.equalsIgnoreCase("x86") ||
         cpuArch.equalsIgnoreCase("ia64_32"))
       arch=32;
      else if(cpuArch.equalsIgnoreCase("amd64") || 
              cpuArch.equalsIgnoreCase("universal") ||
              cpuArch.equalsIgnoreCase("x86_64") || 
              cpuArch.equalsIgnoreCase("ia64") ||
              cpuArch.equalsIgnoreCase("aarch64"))
       arch=64;
      }// end if
    }// end method
  }// end class
