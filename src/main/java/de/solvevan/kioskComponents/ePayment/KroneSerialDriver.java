/*
 * Adapts a native serial-port library to the driver base class. The constructor picks a library
 * name for the current OS and bit width, obtains a SerialDriver instance for it, and pushes the
 * resolved response timeout into it. Open, close, send and receive then each forward to that
 * instance. Port settings are read from the device configuration at open time, and every later
 * timeout change is mirrored into the native driver.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.CreateInstanceException;
import de.solvevan.kioskComponents.ePayment.exception.LicenseException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;
import de.solvevan.kioskComponents.ePayment.impl.driver.jni.SerialDriver;

/**
 * Driver for a serial device using the native Krone protocol library.
 * 
 * @see SerialDriver
 */

public final class KroneSerialDriver extends AbstractDriver
{

   ////////////////////////////// FIELDS ////////////////////////////////
   
   private final static String WIN32_LIBRARY  = "LUIS_KroneProtocol.win32"; 
   private final static String WIN64_LIBRARY  = "LUIS_KroneProtocol.win64"; 
   private final static String LINUX32_LIBRARY  = "LUIS_KroneProtocol.linux32";
   private final static String LINUX64_LIBRARY  = "LUIS_KroneProtocol.linux64";
   
   private SerialDriver serialDriver = null;
   /**
    * The constructor either reassigns this initial value from the platform check or throws, so it
    * does not decide the library by itself.
    */
   private String libraryName        = WIN32_LIBRARY;
  
   ////////////////////////////////// CTOR ///////////////////////////////////

   public KroneSerialDriver(DeviceConfiguration config, TerminalConnection sharedAccess) throws ConfigException, CreateInstanceException, LicenseException
   {
      // The base constructor runs the license check first, so a license failure stops construction
      // before any native library is looked up.
      super(config, sharedAccess);
      
      // platform: 1 = Windows, 0 = Linux; second argument is the architecture bit width
      if(OsDetector.matchesPlatform(1, 32))
         libraryName = WIN32_LIBRARY;
      else if (OsDetector.matchesPlatform(1, 64)) 
         libraryName = WIN64_LIBRARY;
      else if(OsDetector.matchesPlatform(0, 32))
         libraryName = LINUX32_LIBRARY;
      else if(OsDetector.matchesPlatform(0, 64))
         libraryName = LINUX64_LIBRARY;
  
      else
         throw new ConfigException(31, "No serial driver available for os=" + System.getProperty("os.name") + " and achitecture=" +System.getProperty("os.arch") + ".");

      this.serialDriver    = SerialDriver.getInstance(libraryName);
      // A null instance is turned into a CreateInstanceException, so a constructed driver always
      // holds a usable serialDriver.
      if(this.serialDriver == null)
         throw new CreateInstanceException(32, "Unable to create a serial driver instance for driver library '"+libraryName+"'.");

      // Must come after serialDriver is assigned, because the overriding setResponseTimeout
      // forwards to it. The value -1 selects the configuration's ISO layer timeout.
      setResponseTimeout(-1);
   }

   private String getLibraryName() throws ConfigException
   {
      return libraryName;
   }

   @Override
   public final void openConnection() throws CommunicationException, ConfigException
   {
      // open connection
      DeviceConfiguration serialConfig = this.getConfig();
      // The port timeout here is the configuration's ISO layer value, not the response timeout set
      // through setResponseTimeout.
      this.serialDriver.openComPort(serialConfig.getSerialPort(),
        serialConfig.getSerialPortBaudrate(),
        serialConfig.getSerialPortDataBits(),
        serialConfig.getSerialPortParity(),
        serialConfig.getSerialPortStopBits(), serialConfig.getTimeoutISOLayer());
   }
  
   @Override
   public final void closeConnection()
   {
      this.serialDriver.closeComPort();
   }

   
   ///////////////////////////// SEND //////////////////////////////////////////
   
   @Override
   public final void sendData(short[] data) throws CommunicationException, TimeoutException
   {
      this.serialDriver.sendBlock(data);
   }
   
   
   ///////////////////////////// RECEIVE /////////////////////////////////////////////
   
   @Override
   public final String receiveData() throws CommunicationException, TimeoutException
   {
      return this.serialDriver.receiveBlock();
   }
   
   
   @Override
   public final void setResponseTimeout(int sec)
   {
     super.setResponseTimeout(sec);
     // Reads the value back through the getter so the native driver gets the resolved timeout. For
     // example, sec = 0 forwards the configured ISO layer timeout rather than 0.
     this.serialDriver.setTimeout(getResponseTimeout());
   }
   
}
