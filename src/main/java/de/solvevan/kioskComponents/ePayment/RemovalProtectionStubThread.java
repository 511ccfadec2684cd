package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.MerchantJournalException;
import de.solvevan.kioskComponents.ePayment.exception.ResourceLockedException;

/**
 * Der RemovalProtectionThread darf nur einmal verwendet werden und versucht, den Kartenleser
 * des ePayment-Terminals auszulesen.
 */
public final class RemovalProtectionStubThread extends ExclusiveThread
{
	/**
	 * Lauft aktuell?
	 */
	private static boolean running = false;

	/**
	 * ePayment EFT-Device
	 */
	private ZVTEFTDevice device;

	/**
	 * Konstruktor
	 *
	 * @param device	ePayment EFT-Device
	 */
	private RemovalProtectionStubThread( ZVTEFTDevice device )
	{
		// A null device fails here, because its configuration is read.
		super(device.getDeviceConfiguration());
	}

    /**
     * Starte einen {@link RemovalProtectionStubThread}. Es wird nur ein
     * {@link RemovalProtectionStubThread} gleichzeitig pro Java-VM gestartet.
     *
     * @param device    ePayment EFT-Device
     */
    public synchronized static void launch( ZVTEFTDevice device )
    {
        // The running flag is separate from the one in RemovalProtectionThread, so both classes
        // can run at the same time.
        if ( !isRunning() )
        {
            RemovalProtectionStubThread thread = new RemovalProtectionStubThread( device );
            setRunning( true );
            thread.start();
        }
        else
        {
            Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
                    "    RemovalProtectionThread already running." + FileUtil.LINE_SEPARATOR +
                    "=============================================" );
        }
    }


	/**
	 * Ist der {@link RemovalProtectionStubThread} noch aktiv?
	 *
	 * @return true, falls der {@link RemovalProtectionStubThread} noch nicht
	 *         freigegeben ist, sondern also gerade aktiv ist.
	 */
	public synchronized static boolean isRunning()
	{
		return running;
	}

	private synchronized static void setRunning( boolean aRunning )
	{
		running = aRunning;
	}

	@Override
	public final void run()
	{
	    // Checked before acquire(), so with the check disabled the thread ends without taking the
	    // exclusive slot.
	    if(!task.getRemovalProtectionCheck())
	    {
	        setRunning( false );
	        return;
	    }
        // The 3 s wait comes before acquire(), so the exclusive slot is not held during it.
        DataConverter.sleepMillis( 3000 );

		acquire();

		Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
            "    thread: RemovalProtectionThread" + FileUtil.LINE_SEPARATOR +
			"            -> doCheckRemovalProtection" + FileUtil.LINE_SEPARATOR +
			"=============================================" );

		try
		{
			performRemovalProtectionCheck();
		}
		catch ( Throwable e )
		{
			Log.error( "=============================================" );
			Log.error( e );
			Log.error( "=============================================" );
		}
		finally
		{
			// Release and the running reset happen even if performRemovalProtectionCheck throws.
			release();
			setRunning( false );
			Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
				"    thread: RemovalProtectionThread" + FileUtil.LINE_SEPARATOR +
				"            <- finished" + FileUtil.LINE_SEPARATOR + "=============================================" );
		}
	}

	/**
     * Hauptfunktion. Der RemovalProtectionCheck ist derzeit nicht verfügbar.
	 *
	 * @throws CommandException
	 */
	private static void performRemovalProtectionCheck()
	        throws CommunicationException, CommandException, ResourceLockedException, MerchantJournalException, ConfigException
	{
        // Only logs a warning. No terminal call is made and no device lock is taken.
        Log.warn( "Check of removal protection currently not availabble." );
	}
}
