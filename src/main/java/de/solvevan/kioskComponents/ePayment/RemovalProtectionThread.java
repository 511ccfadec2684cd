package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * Der RemovalProtectionThread darf nur einmal verwendet werden und versucht, den Kartenleser
 * des ePayment-Terminals auszulesen.
 */
public final class RemovalProtectionThread extends ExclusiveThread
{
	/**
	 * Lauft aktuell?
	 */
	private static boolean running = false;

	/**
	 * ePayment EFT-Device
	 */
	private EftDevice device = null;

	/**
	 * Konstruktor
	 *
	 * @param device	ePayment EFT-Device
	 */
	private RemovalProtectionThread( EftDevice device )
	{
		// The device must not be null, because its configuration is read before the field is set.
		super(device.getDeviceConfiguration());

		this.device = device;
	}

    /**
     * Starte einen {@link RemovalProtectionThread}. Es wird nur ein
     * {@link RemovalProtectionThread} gleichzeitig pro Java-VM gestartet.
     *
     * @param device    ePayment EFT-Device
     */
    public synchronized static void launch( EftDevice device )
    {
        if ( !isRunning() )
        {
            RemovalProtectionThread thread = new RemovalProtectionThread( device );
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
	 * Ist der {@link RemovalProtectionThread} noch aktiv?
	 *
	 * @return true, falls der {@link RemovalProtectionThread} noch nicht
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
			release();
			setRunning( false );
			Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
				"    thread: RemovalProtectionThread" + FileUtil.LINE_SEPARATOR +
				"            <- finished" + FileUtil.LINE_SEPARATOR + "=============================================" );
		}
	}

	/**
     * Hauptfunktion. Hier wird der RemovalProtectionCheck ausgeführt.
	 *
	 * @throws PayException
	 */
	private void performRemovalProtectionCheck()
	        throws PayException
	{
		if ( device == null )
		{
			Log.warn( "Unable to start a reconciliation thread. EFT device is null." );
			return;
		}

		// Released in the outer finally, even if switching the protection or reading the status
		// throws.
		device.lockDevice( 5, 240 );

		try
		{
			ZvtTerminalMessage mess = new ZvtTerminalMessage( task );
            // Transparent mode is opened before the status is read. The finally below calls
            // closeTransparent even if the read or the journal write fails.
            device.openTransparent( mess, true );
            try
            {
                // Each terminal call gets its own new ZvtTerminalMessage.
                ZvtTerminalMessage mess2 = new ZvtTerminalMessage( task );
                PinPadStatus pps = device.readPinPadStatus( mess2 );
                
                String journal = JournalXmlBuilder.buildCommentEntry( (short) 3072, pps.toString() );
                // quittungsdruck unabhängig von task.isPrinting
                // do not raise
                new MerchantJournalWriter( task ).writeMerchantJournalQuietly( journal );
                // The status is logged only after the journal entry has been attempted.
                Log.info( pps.toString() );
            }
            finally
            {
                ZvtTerminalMessage mess2 = new ZvtTerminalMessage( task );
                device.closeTransparent( mess2, true, true );
            }
		}
		finally
        {
            device.unlockDevice();
        }
	}
}
