package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * Der StatusEnquiryThread darf nur einmal verwendet werden und fuehrt beim Start
 * die Statusabfrage am ePayment-Terminal durch.
 */
public final class StatusEnquiryThread extends ExclusiveThread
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
	private StatusEnquiryThread( ZVTEFTDevice device )
	{
		// The device must not be null, because its configuration is read before the field is set.
		super(device.getDeviceConfiguration());

		this.device = device;
	}

	/**
	 * Starte einen {@link StatusEnquiryThread}. Es wird nur ein
	 * {@link StatusEnquiryThread} pro Java-VM gestartet.
	 *
	 * @param device	ePayment EFT-Device
	 */
	public static void launch( ZVTEFTDevice device  )
	{
		if ( !tryAcquire() )
		{
			boolean started = false;
			try
			{
				StatusEnquiryThread thread = new StatusEnquiryThread( device );
				setRunning( true );
				thread.start();
				started = true;
			}
			finally
			{
				if ( !started )
					setRunning( false );
			}
		}
		else
		{
			Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
				"    StatusEnquiryThread already running." + FileUtil.LINE_SEPARATOR +
				"=============================================" );
		}
	}

	/**
	 * Private here, unlike in the other threads, so only this class can claim the running state.
	 * Returns true if already running, otherwise marks it as running and returns false.
	 */
	private synchronized static boolean tryAcquire() {
		if ( running )
			return true;
		running = true;
		return false;
	}

	private synchronized static void setRunning( boolean aRunning )
	{
		running = aRunning;
	}


	/**
	 * Fuehrt die Statusabfrage aus.
	 */
	@Override
	public final void run()
	{
		acquire();
		Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
			"    StatusEnquiryThread -> start" + FileUtil.LINE_SEPARATOR +
			"=============================================" );

		try
		{
			performStatusEnquiry();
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
			// The reserved flag and the running reset are cleared even when closing the batch
			// fails.
			FinalMessage.setReserved( false );
			setRunning( false );
			Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
				"    StatusEnquiryThread <- finished" + FileUtil.LINE_SEPARATOR +
				"=============================================" );
		}
	}
	/**
	 * Hauptfunktion. Hier wird die Statusabfrage ausgeführt.
	 *
	 * @throws PayException
	 */
	private void performStatusEnquiry()
	        throws PayException
	{
		if ( device == null )
		{
			Log.warn( "Unable to start a StatusEnquiryThread. EFT device is null." );
			return;
		}

		// This is the static lock on ZVTEFTDevice. It is released in finally whether closeBatch
		// succeeds or throws.
		ZVTEFTDevice.lockDevice( 5, 240 );

		try
		{
			ZvtPaymentResponse pResp = new ZvtPaymentResponse( task, device );
			(device).closeBatch( pResp );
		}
		finally
		{
			device.unlockDevice();
		}
	}
}
