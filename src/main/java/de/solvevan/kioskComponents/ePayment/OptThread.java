package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.util.GregorianCalendar;

/**
 * Der OptThread darf nur einmal verwendet werden und fuehrt beim Start die 
 * eOC-Personalisierung durch.
 */
public final class OptThread extends ExclusiveThread
{
	/**
	 * Lauft aktuell?
	 */
	private static       boolean running        = false;

	/**
	 * Anzahl der Warteversuche auf eine erfolgreiche(dismal ergebnislose) Personalisierung.
	 */
	private static final int     maxRetries     = 5;

	/**
	 * Erster Warteschritt.
	 */
	private static final int     initialWaitMS      = 180000; // 3 minutes
	/**
	 * Wait between further record reads. The failure message below computes (5 * 60000 + 180000) /
	 * 1000 / 60 = 8 minutes from these constants.
	 */
	private static final int     retryWaitMS        = 60000; // 1 minute
	/**
	 * ePayment EFT-Device
	 */
	private EftDevice  device = null;

	/**
	 * Konstruktor
	 *
	 * @param device	ePayment EFT-Device
	 */
	private OptThread( EftDevice device )
	{
		// The device must not be null, because its configuration is read before the field is set.
		super(device.getDeviceConfiguration());

		this.device = device;
		
	}

	/**
	 * Starte einen {@link OptThread}. Es wird nur ein
	 * {@link OptThread} pro Java-VM gestartet.
	 *
	 * @param device	        ePayment EFT-Device
	 */
	public synchronized static void launch( EftDevice device  )
	{
		if ( !isRunning() )
		{
			OptThread thread = new OptThread( device ); 
			setRunning( true );
			thread.start();
		}
		else
		{
			Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
				      "    OPTThread already running." + FileUtil.LINE_SEPARATOR +
				      "=============================================" );
		}
	}

	/**
	 * Ist der {@link OptThread} noch aktiv?
	 *
	 * @return true, falls der {@link OptThread} noch nicht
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


	/**
	 * Startet die OPT-Personalisierung.
	 */
	@Override
	public final void run()
	{
		acquire();
		Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
		"    OPTThread -> start" + FileUtil.LINE_SEPARATOR +
		"=============================================" );

		try
		{
			performOpt();
		}
		catch ( Throwable e )
		{
			Log.error( "=============================================" );
			Log.error( e );
			Log.error( "=============================================" );
		}
		finally
		{
			// Release, the OPT flag reset and the running reset happen even when performOpt fails,
			// so OPT is marked done either way.
			release();
			Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
			"    OPTThread <- finished" + FileUtil.LINE_SEPARATOR +
			"=============================================" );
			FinalMessage.setOptNeeded( false );
			setRunning( false );
		}
	}
	/**
	 * Hauptfunktion. Hier wird die OPT-Personalisierung angestossen; bei Erfolg
	 * werden danach die Netzdiagnosen gestartet.
	 *
	 * @return 0 bei Erfolg, sonst ein Fehlercode
	 */

	private int performOpt()
	{
		// Returns 0 on success, when the earliest time was moved far ahead, or when the device is
		// null. Returns 2 when personalisation did not finish or pre-initialisation failed, the
		// errorID of a PayException, and 1 for any other throwable.
		int result = 0;
		try
		{
			if ( device == null )
			{
				Log.warn( "Unable to start a reconciliation thread. EFT device is null." );
				return 0;
			}

			ZvtTerminalMessage mess = new ZvtTerminalMessage( task );

			// Released only in the finally below, after the follow-up diagnoses, so those run
			// under the same lock.
			device.lockDevice( 5, 60 );

			try
			{
				String journal = JournalXmlBuilder.buildCommentEntry( (short) 1024, "********** network provider initializes an OPT *****" );
				// quittungsdruck unabhängig von task.isPrinting
				new MerchantJournalWriter( task ).writeMerchantJournal( journal );
			
				TransactionRecord tr =  device.readTransactionRecord( mess );
				GregorianCalendar timeThres = tr.getEarliestTime();
				// Time until the earliest OPT time plus a 5 s margin, measured from the record's
				// transaction time. Example: an earliest time 120 s after the transaction time
				// gives 125000 ms, and a negative difference is clamped to 0.
				long warteMillis = timeThres.getTime().getTime() - tr.transactionTime.getTime().getTime() + 5000;

				if( warteMillis < 0 )
				{
					warteMillis = 0;
				}
				// Below 600000 ms (10 min) the thread sleeps and polls. Up to 87000000 ms (24 h 10
				// min) the pre-initialisation counts as failed, and beyond that it is treated as
				// no error.
				if( warteMillis < 600000L )
				{
					Log.info( "    OPTThread: Sleeping " + Long.toString( warteMillis/1000 ) +" sec ..." );
					DataConverter.sleepMillis( warteMillis );
					Log.info( "    OPTThread: Waking up." );
					boolean ok = false;
					// Makes up to maxRetries reads. Success means the earliest time has moved past
					// the threshold read before sleeping.
					for( int i = 0; ok == false && i < maxRetries; i++ )
					{
						try
						{
							tr =  device.readTransactionRecord( mess );
							if( ( ok = tr.getEarliestTime().after( timeThres ) ) )
							{
								// war erfolgreich.
								Log.info( "    OPTThread: Personalisierung beendet." );
							}
							else
							{
								Log.info( "    OPTThread: Personalisierung noch nicht zu Ende." );
							}
						}
						catch( Throwable t )
						{
							Log.error( t );
							// A read error ends polling and counts as success, so result stays 0
							// and the diagnoses below run.
							ok = true;
						}
						// There is no sleep after the last attempt, so at most 4 waits of 60 s
						// follow the first sleep.
						if( ( ok == false ) && ( i + 1 ) < maxRetries )
						{
							Log.info( "    OPTThread: Sleeping " + Integer.toString( retryWaitMS/1000 ) +" sec for next OPT personalisation ..." );
							DataConverter.sleepMillis( retryWaitMS );
							Log.info( "    OPTThread: Waking up." );
						}
					}
					if( !ok )
					{
						Log.error( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
							"    OPT-Personalisierung fehlgeschlagen. Das ZVT wird nach " + Integer.toString( ( maxRetries*retryWaitMS + initialWaitMS )/1000/60 ) + " Minuten wieder freigegeben." + FileUtil.LINE_SEPARATOR +
							"    ACHTUNG: OPT-Zeitpunkt im ZVT bald wieder erreicht." + FileUtil.LINE_SEPARATOR +
							"=============================================" );
						result = 2;
					}
				}
				else if( warteMillis < 87000000L )
				{
					Log.error( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
						"    OPT-Vorinitialisierung fehlgeschlagen." + FileUtil.LINE_SEPARATOR +
						"    ACHTUNG: OPT-Zeitpunkt im ZVT in 24 Stunden wieder erreicht." + FileUtil.LINE_SEPARATOR +
						"=============================================" );
					result = 2;
				}
				else
				{
					Log.error( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
						"    OPT-Vorinitialisierung scheint auch gleich eine OPT-Personalisierung durchgeführt zu haben." + FileUtil.LINE_SEPARATOR +
						"    OPT-Zeitpunkt im ZVT in die Zukunft gesetzt." + FileUtil.LINE_SEPARATOR +
						"=============================================" );
					result = 0;
					// Sei kein Fehler.
				}
			}
			catch ( PayException e )
			{
				result = e.errorID;
			}
			finally
			{
				try
				{
					// Diagnoses 1, 2 and 3 run, in that order, only for result 0. An exception in
					// one skips the rest and is logged at debug level only.
					if( result == 0 )
					{
						device.runOperation( mess, (short) 1, null );
						device.runOperation( mess, (short) 2, null );
						device.runOperation( mess, (short) 3, null );
					}
					else
					{
						Log.error( "result = " + Integer.toString( result ) + " ==> Keine Netzdiagnose durchgeführt." );
					}
				}
				catch ( Exception e )
				{
					Log.debug( e );
				}
				// Reached even when a diagnose throws, because that exception is caught above.
				device.unlockDevice();
			}

		}
		catch ( Throwable e )
		{
			Log.error( "=============================================" );
			Log.error( e );
			Log.error( "=============================================" );
			// Any error other than a PayException gives 1, including a failure of unlockDevice in
			// the finally above.
			result = 1;
		}
		return result;
	}
}
