/*
 * Runs a background thread that hands queued PayEvent objects, in the order they were enqueued, to
 * each event's listener. Producers call enqueue, which appends under the list's lock and then
 * wakes the thread through this object's monitor; requestStop sets a flag and wakes the thread the
 * same way. The run loop sleeps while the list is empty, then drains every pending event before it
 * checks the flag again. The event's type code chooses which listener method receives the text.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.Vector;

public final class EventQueueThread extends Thread
{
   /**
    * Raw Vector of PayEvent objects in arrival order. Its own lock guards each add and remove,
    * while waiting and waking use the thread's monitor instead.
    */
   private   Vector     pendingEvents   = new Vector();
   private   boolean    stopRequested   = false;
   
   
   //-------------------------------
   //  C o n s t r u c t o r
   //-------------------------------
   public EventQueueThread()
   {
      super();
      stopRequested = false;
   }

   
   //-------------------------------
   //  r e q u e s t S t o p
   //-------------------------------   
   public final void requestStop()
   {
      // The flag is set before notify, so the woken loop drains what is already queued, then sees
      // the flag and exits.
      stopRequested = true;
      synchronized( this )
      {
         notify(); 
      }
   }
   
   
   //-------------------------------
   //  e n q u e u e
   //-------------------------------   
   public final void enqueue( PayEvent event )
   {
      synchronized( pendingEvents )
      {
         pendingEvents.add( event );
      }
      // notify needs this monitor, so a second lock is taken after the list lock has been
      // released.
      synchronized( this )
      {
         notify(); 
      }
   }
   
   
   //-------------------------------
   //  r u n
   //-------------------------------   
   @Override
   public final void run()
   {
      PayEvent event;
      PayMessageListener listener;
      
      Log.debug( "\t\tEventQueue ...started" );
      while( !stopRequested )
      {
         synchronized( this )
         {
            try
            {
               // Emptiness is checked inside the monitor, so the thread does not wait when events
               // arrived during the previous drain. Any exception from wait, such as an interrupt,
               // is swallowed and the loop carries on.
               if( pendingEvents.isEmpty() )
               {
                  wait();
               }
            }
            catch( Exception e ){}
         }
         do
         {
            // The list lock is held only for the removal, so listener calls run without blocking
            // enqueue. The drain ends at the first empty check.
            synchronized( pendingEvents )
            {
               if( pendingEvents.size() > 0 )
               {
                  event = ( PayEvent )pendingEvents.remove( 0 );
               }
               else
               {
                  event = null;
               }
            }
            if( event != null )
            {
               listener = event.getListener();
               // An event without a listener is removed and dropped without any log entry.
               if( listener != null )
               {
                  switch( event.getType() )
                  {
                     case 8:   // display
                        int displayTime = event.getDisplayTime();
                        // A display event with a negative time, such as the -1 used by the
                        // shortest postMessage overload, is dropped silently.
                        if( displayTime >= 0 )
                        {
                           Log.info( "<==EVENT display: \"" + event.getText() + "\"" );
                           listener.setDisplayMessage( event.getText(), displayTime );
                        }
                        break;

                     case 2:   // intermediate message
                        Log.info( "<==EVENT intermediateMsg: " + event.getText().length() + " chars" );
                        listener.setIntermediateMessage( event.getText() );
                        break;

                     case 1:   // final message
                        Log.info( "<==EVENT finalMsg: " + event.getText().length() + " chars" );
                        listener.setFinalMessage( event.getText() );
                        break;

                     case 4:   // receipt
                        Log.info( "<==EVENT receipt: type=" + event.getReceiptType() + ", "+ event.getText().length() + " chars" );
                        Log.debug( event.getText() );
                        listener.setReceiptMessage( event.getText(), event.getReceiptType() );
                        break;

                     // Any other type code, including 0 and 256, is ignored.
                     default:
                        break;
                  }
               }
            }
         }
         while( event != null );
      }
      Log.debug( "\t\tEventQueue ...stopped." );
   }
}
