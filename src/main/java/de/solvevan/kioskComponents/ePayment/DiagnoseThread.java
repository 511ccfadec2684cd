package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Der Diagnosethread versucht die aktuelle EC-Terminalanbindung(loose coupling) zu diagnostizieren.
 */
public final class DiagnoseThread extends ExclusiveThread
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
	private EftDevice device = null;

	/**
	 * Konstruktor
	 *
	 * @param device	ePayment EFT-Device
	 */
	private DiagnoseThread( EftDevice device )
	{
		// The device must not be null, because its configuration is read before the field is set.
		super(device.getDeviceConfiguration());

		this.device = device;
	}

	/**
	 * Starte einen {@link DiagnoseThread}. Es wird nur ein
	 * {@link DiagnoseThread} pro Java-VM gestartet.
	 *
	 * @param device	ePayment EFT-Device
	 * @param type	Diagnose-Typ
	 */
	public synchronized static void launch( EftDevice device, short type )
	{
		// A type that is already queued or running is only logged. A new type is queued, and a
		// thread is started only when none is running; otherwise the running thread picks the new
		// type up in its loop.
		if ( !isPreserved( type ) )
		{
			setPreserved( type, true );
			if ( !isRunning() )
			{
				DiagnoseThread thread = new DiagnoseThread( device );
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
	 * Ist der {@link DiagnoseThread} noch aktiv?
	 *
	 * @return true, falls der {@link DiagnoseThread} noch nicht
	 *         freigegeben ist, sondern also gerade aktiv ist.
	 */
	public synchronized static boolean isRunning()
	{
		return running;
	}
	/**
	 * This takes the class lock and then the set lock, in the same order as launch.
	 * peekQueuedType does the same; setPreserved takes only the set lock.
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
	 * Returns any queued type without removing it, or null when the set is empty, in which case
	 * running is reset under the same lock as launch. HashSet order is
	 * undefined, so queued types do not run in launch order.
	 */
	private synchronized static Short peekQueuedType()
	{
		synchronized ( preservedTypes )
		{
			Iterator it = preservedTypes.iterator();
			if ( it != null && it.hasNext() )
			{
				return (Short) it.next();
			}
			running = false;
			return null;
		}
	}

	/**
	 * Diagnosethread, netzseitig und lokal.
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
			// empty, which includes types queued while it ran.
			for ( Short type = peekQueuedType(); type != null; type = peekQueuedType() )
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
					// Loose Coupling als geprüft annehmen
					switch ( type.shortValue() )
					{
					// Flags are cleared whether the diagnose succeeded or threw. Types 0 and 5
					// clear the same flag, and any other type clears none.
					case 0:
						FinalMessage.setDiagnoseNeeded( false );
						break;
					case 1:
						FinalMessage.setExtendedDiagnoseNeeded( false );
						break;
					case 2:
						FinalMessage.setTkmDiagnoseNeeded( false );
						break;
					case 3:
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
			// The running flag is cleared by peekQueuedType or, if the loop throws, by the catch
			// above, so a later launch can start a new thread.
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

		// The lock is taken before the journal entry and released in finally, so it is freed
		// whether the journal write or the diagnose throws.
		device.lockDevice( 5, 240 );

		try
		{
			ZvtTerminalMessage mess = new ZvtTerminalMessage( task );

			// Type 5 gets the same journal ID as type 0, and an unlisted type keeps 0.
			int typeID = 0;
			switch ( type  )
			{
			case 0:
				typeID = 0x500;
				break;
			case 1:
				typeID = 0x600;
				break;
			case 2:
				typeID = 0x700;
				break;
			case 3:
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

			device.runOperation( mess, type, null );
		}
		finally
		{
			device.unlockDevice();
		}
	}
	/**
	 * Used only for log and journal text. Types other than 0 to 3 and 5 give "unknown".
	 */
	private static String typeName( short type )
	{
		switch ( type  )
		{
		case 0:
			return "normal";
		case 1:
			return "extended";
		case 2:
			return "TKM";
		case 3:
			return "EMV";
		case 5:
			return "local";
		default:
			return "unknown";
		}
	}
}
