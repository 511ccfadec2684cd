package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * Der KassenschnittThread darf nur einmal verwendet werden und fuehrt beim Start den
 * Kassenabschluss durch.
 */
public final class ZvtCashCropThread extends ExclusiveThread
{
	/**
	 * Lauft aktuell?
	 */
	private static boolean running = false;

	/**
	 * ePayment EFT-Device
	 */
	private ZVTEFTDevice device = null;

	/**
	 * Konstruktor
	 *
	 * @param device	ePayment EFT-Device
	 */
	private ZvtCashCropThread( ZVTEFTDevice device )
	{
		// The device must not be null, because its configuration is read before the field is set.
		super(device.getDeviceConfiguration());

		this.device = device;
	}

	/**
	 * Starte einen {@link ZvtCashCropThread}. Es wird nur ein
	 * {@link ZvtCashCropThread} pro Java-VM gestartet.
	 *
	 * @param device	ePayment EFT-Device
	 */
	public synchronized static void launch( ZVTEFTDevice device  )
	{
		if ( !isRunning() )
		{
			ZvtCashCropThread thread = new ZvtCashCropThread( device );
			setRunning( true );
			thread.start();
		}
		else
		{
			Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
				"    CashCropThread already running." + FileUtil.LINE_SEPARATOR +
				"=============================================" );
		}
	}

	/**
	 * Ist der {@link ZvtCashCropThread} noch aktiv?
	 *
	 * @return true, falls der {@link ZvtCashCropThread} noch nicht
	 *         freigegeben ist, sondern also gerade aktiv ist.
	 */
	public synchronized static boolean isRunning() {
		return running;
	}

	private synchronized static void setRunning( boolean aRunning )
	{
		running = aRunning;
	}


	/**
	 * Home fuer die KassenschnittThread
	 */
	@Override
	public final void run()
	{
		acquire();
		Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
		"    CashCropThread -> start" + FileUtil.LINE_SEPARATOR +
		"=============================================" );

		try
		{
			performCashCrop();
		}
		catch ( Throwable e )
		{
			Log.error( "=============================================" );
			Log.error( e );
			Log.error( "=============================================" );
		}
		finally
		{
			// Release, the cash crop flag reset and the running reset happen even when the
			// reconciliation fails.
			release();
			FinalMessage.setCashCropNeeded( false );
			setRunning( false );
			Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
			"    CashCropThread <- finished" + FileUtil.LINE_SEPARATOR +
			"=============================================" );
		}
	}
	/**
	 * Hauptfunktion. Hier wird der Kassenabschluss ausgeführt.
	 *
	 * @throws PayException
	 */
	private void performCashCrop()
	        throws PayException
	{
		if ( device == null )
		{
			Log.warn( "Unable to start a reconciliation thread. EFT device is null." );
			return;
		}

		// This is the static lock on ZVTEFTDevice, the same call Ep2DiagnoseThread and
		// StatusEnquiryThread use. It is released in finally.
		ZVTEFTDevice.lockDevice( 5, 240 );
		try
		{
			// The journal entry is written before reconcile. If writeMerchantJournal throws,
			// reconcile is not attempted, but the lock is still released.
			String journal = JournalXmlBuilder.buildCommentEntry( (short) 1024, "********** network provider initializes a cash crop *****" );
			// quittungsdruck unabhaengig von task.isPrinting
			new MerchantJournalWriter( task ).writeMerchantJournal( journal );

			device.reconciliation( new ZvtPaymentResponse( task, device ) );
		}
		finally
		{
		    ZVTEFTDevice.unlockDevice();
		}

	}
}
