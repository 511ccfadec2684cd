package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Der Diagnosethread versucht die aktuelle EC-Terminalanbindung(loose coupling) zu diagnostizieren.
 */
public final class Ep2DiagnoseThread extends ExclusiveThread
{
	/**
	 * Warteschlangenspeicher.
	 */
	private static Set preservedTypes = new HashSet();

	/**
	 * Lauft aktuell?
	 */
	private static boolean running      = false;

	/**
	 * ePayment EFT-Device
	 */
	private ZVTEFTDevice device = null;

	/**
	 * Konstruktor
	 *
	 * @param device	ePayment EFT-Device
	 */
	private Ep2DiagnoseThread( ZVTEFTDevice device )
	{
		// The device must not be null, because its configuration is read before the field is set.
		super(device.getDeviceConfiguration());

		this.device = device;
	}

	/**
	 * Starte einen {@link Ep2DiagnoseThread}. Es wird nur ein
	 * {@link Ep2DiagnoseThread} pro Java-VM gestartet.
	 *
	 * @param device	ePayment EFT-Device
	 * @param type	Diagnose-Typ
	 */
	public synchronized static void launch( ZVTEFTDevice device, short type )
	{
		// A type that is already queued or running is only logged. A new type is queued, and a
		// thread is started only when none is running; otherwise the running thread picks the new
		// type up in its loop.
		if ( !isPreserved( type ) )
		{
			setPreserved( type, true );
			if ( !isRunning() )
			{
				Ep2DiagnoseThread thread = new Ep2DiagnoseThread( device );
				setRunning( true );
				thread.start();
			}
		}
		else
		{
			Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
				"    DiagnoseThread [" + typeName( type ) + "] already running." +
				FileUtil.LINE_SEPARATOR + "=============================================" );
		}
	}

	/**
	 * Ist der {@link Ep2DiagnoseThread} noch aktiv?
	 *
	 * @return true, falls der {@link Ep2DiagnoseThread} noch nicht
	 *         freigegeben ist, sondern also gerade aktiv ist.
	 */
	public synchronized static boolean isRunning()
	{
		return running;
	}
	/**
	 * This takes the class lock and then the set lock, in the same order as launch. setPreserved
	 * and peekQueuedType take only the set lock.
	 */
	private synchronized static boolean isPreserved( short type )
	{
		synchronized ( preservedTypes )
		{
			Short s = new Short( type );
			return preservedTypes.contains( s );
		}
	}
	private synchronized static void setRunning( boolean aRunning )
	{
		running = aRunning;
	}
	private static void setPreserved( short type, boolean aRunning )
	{
		synchronized ( preservedTypes )
		{
			Short s = new Short( type );
			if ( aRunning )
			{
				if ( !preservedTypes.contains( s ) )
				{
					preservedTypes.add( s );
					Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
						"    DiagnoseThread [" + typeName( s.shortValue() ) + "] -> preserved" +
						FileUtil.LINE_SEPARATOR + "=============================================" );
				}
			}
			else
			{
				preservedTypes.remove( s );
			}
		}
	}
	/**
	 * Returns any queued type without removing it, or null when the set is empty. HashSet order is
	 * undefined, so queued types do not run in launch order.
	 */
	private static Short peekQueuedType()
	{
		synchronized ( preservedTypes )
		{
			Iterator it = preservedTypes.iterator();
			if ( it != null && it.hasNext() )
			{
				return (Short) it.next();
			}
			return null;
		}
	}
	/**
	 * Like peekQueuedType, but clears the running flag under the class lock when the set is empty,
	 * so that launch either sees the flag cleared or its type is picked up by the loop.
	 */
	private synchronized static Short nextOrStop()
	{
		Short type = peekQueuedType();
		if ( type == null )
		{
			running = false;
		}
		return type;
	}

	/**
	 * DiagnosethreadEp2 netzseitig und lokal.
	 */
	@Override
	public final void run()
	{
		// Hinweis: Die einzelnen Diagnosen teilen sich EftDevice.lockDevice!

		acquire();
		try
		{
			// The loop moves on only because each type is removed in the finally block below;
			// otherwise the same type would be returned again. The loop ends once the set is
			// empty.
			for ( Short type = nextOrStop(); type != null; type = nextOrStop() )
			{
				Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
					"    DiagnoseThread [" + typeName( type.shortValue() ) + "] -> started" +
					FileUtil.LINE_SEPARATOR + "=============================================" );
				try
				{
					runDiagnose( type.shortValue() );
				}
				catch ( Throwable e )
				{
					Log.error( "=============================================" );
					Log.error( e );
					Log.error( "=============================================" );
				}
				finally
				{
					// Loose Coupling als geprueft annehmen
					switch ( type.shortValue() )
					{
					// Flags are cleared whether the diagnose succeeded or threw. Types 1 and 5
					// clear the same flag, type 3 clears the TKM flag, and unlisted types clear
					// none.
					case 1:
						FinalMessage.setDiagnoseNeeded( false );
						break;
					case 2:
						FinalMessage.setExtendedDiagnoseNeeded( false );
						break;
					case 3:
						FinalMessage.setTkmDiagnoseNeeded( false );
						break;
					case 4:
						FinalMessage.setEmvDiagnoseNeeded( false );
						break;
					case 5:
						FinalMessage.setDiagnoseNeeded( false );
						break;
					default:
						break;
					}
					// Eintrag entfernen
					setPreserved( type.shortValue(), false );
					Log.info( FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR +
						"    DiagnoseThread [" + typeName( type.shortValue() ) + "] <- finished" +
						FileUtil.LINE_SEPARATOR + "=============================================" );
				}
			}
		}
		catch ( Throwable e )
		{
			Log.error( e );
			setRunning( false );
		}
		finally
		{
			// The running flag is cleared by the loop or, if the loop throws, by the catch above,
			// so a later launch can start a new thread.
			release();
		}
	}
	private void runDiagnose( short type )
		throws PayException
	{
		if ( device == null )
		{
			Log.warn( "Unable to start a diagnose thread. EFT device is null." );
			return;
		}

		// This is the static lock on ZVTEFTDevice. It is released in finally whether the journal
		// write or the diagnose throws.
		ZVTEFTDevice.lockDevice( 5, 240 );

		try
		{
			ZvtPaymentResponse pResp = new ZvtPaymentResponse( task, device );

			// An unlisted type keeps journal ID 1. Type 5 shares its ID with type 1.
			int typeID = 1;
			switch ( type  )
			{
			case 1:
				typeID = 0x500;
				break;
			case 2:
				typeID = 0x600;
				break;
			case 3:
				typeID = 0x700;
				break;
			case 4:
				typeID = 0x800;
				break;
			case 5:
				typeID = 0x500;
				break;
			default:
				break;
			}

			String journal = JournalXmlBuilder.buildCommentEntry( (short) typeID, "********** network provider initializes a " +
				typeName( type )+ " diagnose *****" );
			// quittungsdruck unabhängig von task.isPrinting
			new MerchantJournalWriter( task ).writeMerchantJournal( journal );


			(device).diagnose( pResp, type, null );
		}
		finally
		{
			device.unlockDevice();
		}
	}
	/**
	 * Numbering here starts at 1 and differs from DiagnoseThread. Types outside 1 to 5 give
	 * "unknown".
	 */
	private static String typeName( short type )
	{
		switch ( type  )
		{
		case 1:
			return "normal";
		case 2:
			return "extended";
		case 3:
			return "config";
		case 4:
			return "EMV";
		case 5:
			return "EP2 config";
		default:
			return "unknown";
		}
	}
}
