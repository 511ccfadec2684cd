package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.LicenseException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.ResourceLockedException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;

import java.io.IOException;

/**
 * Base class for device drivers.
 */
public abstract class AbstractDriver {

   ///////////////////////////// FIELDS //////////////////////////////////////

   private static int BUFFER_SIZE = 32768;

   /**
    * Without a shared connection, this object is both the monitor and the in-use flag
    * (getActive/setActive). It belongs to this driver instance.
    */
   private de.solvevan.license.LicenseChecker licenseGuard = new de.solvevan.license.LicenseChecker(false);
   private DeviceConfiguration config = null;
   /**
    * Initial value until setResponseTimeout is called. The subclasses shown call it in their
    * constructors.
    */
   private int responseTimeout = 65000;
   private TerminalConnection sharedAccess = null;
   private boolean opened;
   private boolean closed;

   ///////////////////////// CTOR & SETUP //////////////////////////////////
   /**
    * Base ctor. To be invoked from subclasses.
    * Performs general initialization, especially checks the license.
    * 
    * @param config
    *           the configuration delivered from a subclass.
    * @param sharedAccess
    *           the shared terminal connection or null
    * @throws ConfigException
    * @throws LicenseException
    */
   protected AbstractDriver(DeviceConfiguration config, TerminalConnection sharedAccess) throws ConfigException, LicenseException
   {
      this.sharedAccess = sharedAccess;
      this.config = config;
      // Runs after both fields are set because it reads the configuration. A null configuration
      // passes null license file and terminal ID.
      this.checkLicense();
   }
   
   ///////////////////////// PUBLIC ////////////////////////////////////////

   /**
    * Returns the response timeout.
    */
   public final synchronized int getResponseTimeout()
   {
      return this.responseTimeout;
   }

   /**
    * Sets the response timeout in seconds. A value <= 0 selects the ISO layer timeout of the configuration.
    */
   public synchronized void setResponseTimeout(int sec)
   {
      // Zero or negative selects the configuration's ISO layer timeout, e.g.
      // setResponseTimeout(-1). The configuration must then be non-null.
      this.responseTimeout = (sec > 0 ? sec : getConfig().getTimeoutISOLayer());
      Log.debug("\t\tresponse timeout = " + Integer.toString(this.responseTimeout) + "sec");
   }

   /**
    * @return the appropriate LUIS ePayment configuration
    */
   public final synchronized DeviceConfiguration getConfig()
   {
      return this.config;
   }

   /**
    * Locks the card terminal for use and opens the connection.
    * 
    * @exception ResourceLockedException
    *               if the driver is locked by another application.
    */
   private final void lockDriver() throws PayException
   {
      // The test and set happen under one lock, so two callers cannot both find the flag inactive.
      if (this.sharedAccess == null)
      {
         synchronized (this.licenseGuard)
         {
            if (this.licenseGuard.getActive())
            {
               throw new ResourceLockedException(14, "ZVT locked by another application.");
            }
            this.licenseGuard.setActive(true);
         }
      }
      else
      {
         this.sharedAccess.requestTerminal();
      }
      Log.info("\tDriver: access granted");

      // The event queue starts before the connection opens. On failure, releaseDriver closes the
      // connection, stops the queue and clears the lock.
      acquireDriverAccess();
      try
      {
         openConnection();
      }
      catch (PayException pex)
      {
         releaseDriver();
         throw pex;
      }
      catch (Throwable ex)
      {
         releaseDriver();
         throw new PayException(ex);
      }
   }

   /**
    * Validates the license unless a shared terminal connection is used.
    */
   private final void checkLicense() throws ConfigException, LicenseException
   {
      if (this.sharedAccess == null)
      {
         try
         {
            de.solvevan.license.LicenseChecker.validateLicense(this.config != null ? this.config.getLicenseFile() : null, "LUIS ePayment", null, CallTrace.getLocalHostAddress(),
                  this.config != null ? this.config.getTerminalID() : null);
         }
         catch (IOException ex)
         {
            throw new LicenseException(ex.toString());
         }
         catch (de.solvevan.license.LicenseException ex)
         {
            throw new LicenseException(ex.toString());
         }
      }
   }

   /**
    * Locks the card terminal for use and opens the connection. If locking fails, the driver tries again after
    * sleepSeconds seconds, up to maxTries times.
    * 
    * @param sleepSeconds
    *           the number of seconds sleeping for each try
    * @param maxTries
    *           the maximum number of tries
    * 
    * @exception ResourceLockedException
    *               if the driver is still locked after maxTries tries.
    */
   public final void acquireDriver(int sleepSeconds, int maxTries) throws PayException
   {
      boolean isLocked;
      int tries = 0;
      do
      {
         // Counted before the attempt, so a maxTries of zero or less still gets exactly one
         // attempt.
         ++tries;
         try
         {
            if (this.sharedAccess == null)
            {
               synchronized (this.licenseGuard)
               {
                  if (this.licenseGuard.getActive())
                  {
                     throw new ResourceLockedException(14, "ZVT locked by another application.");
                  }
                  this.licenseGuard.setActive(true);
               }
            }
            else
            {
               this.sharedAccess.requestTerminal();
            }
            Log.info("\tDriver: access granted");
            // Set before opening, so a failure to open is not retried. It leaves the loop after
            // releaseDriver.
            isLocked = false; // driver is not locked

            acquireDriverAccess();
            try
            {
               openConnection();
            }
            catch (PayException pex)
            {
               releaseDriver();
               throw pex;
            }
            catch (Throwable ex)
            {
               releaseDriver();
               throw new PayException(ex);
            }
         }
         catch (ResourceLockedException rex)
         {
            // driver is locked
            isLocked = true;
            // No sleep after the last attempt.
            if (tries < maxTries)
            {
               Log.debug("      Driver is locked by another application! Sleeping " + Integer.toString(sleepSeconds) + " sec. ...");
               DataConverter.sleepMillis(sleepSeconds * 1000);
            }
         }

      } while (isLocked && (tries < maxTries));

      if (isLocked)
      {
         // The logged time is nominal: 5 tries with 2 s report "10 sec", though only 4 sleeps of 2
         // s happen.
         Log.info("    Driver still locked after " + Integer.toString(maxTries) + " tries during " + Integer.toString(maxTries * sleepSeconds) + " sec. Stopping here.");
         throw new ResourceLockedException(14, "Driver locked by another application after " + Integer.toString(maxTries) + " tries during "
                  + Integer.toString(maxTries * sleepSeconds) + " sec. ");
      }
   }

   /**
    * Closes the connection and unlocks the card terminal so other applications can use it.
    */
   public final void releaseDriver() throws PayException
   {
      // Reverse of acquisition. The lock is cleared last, so nobody can acquire the terminal while
      // the connection is still open.
      closeConnection();

      releaseDriverAccess();

      if (this.sharedAccess == null)
      {
         synchronized (this.licenseGuard)
         {
            this.licenseGuard.setActive(false);
         }
      }
      else
      {
         this.sharedAccess.releaseTerminal();
      }
      Log.info("\tDriver: access released");
   }

   /**
    * @return true if driver is not locked
    */
   public final boolean isDriverFree() throws PayException
   {
      if (this.sharedAccess == null)
      {
         synchronized (this.licenseGuard)
         {
            // Read under the same lock that acquireDriver and releaseDriver use.
            return !this.licenseGuard.getActive();
         }
      }
      else
         return this.sharedAccess.isTerminalReleased();
   }

   //////////////////////// PROTECTED ////////////////////////////////////////

   public abstract void openConnection() throws CommunicationException, ConfigException;

   public abstract void closeConnection();

   public abstract void sendData(short[] data) throws CommunicationException, TimeoutException;

   public abstract String receiveData() throws CommunicationException, TimeoutException;
   
   ///////////////////////// PRIVATE //////////////////////////////////////

   private static void acquireDriverAccess()
   {
      EventQueue.getInstance().start();
   }

   private static void releaseDriverAccess()
   {
      EventQueue.getInstance().stop();
   }

}
