package de.solvevan.kioskComponents.ePayment;

/**
 * Process-wide singleton with one delivery thread, shared by reference count. Every start() needs
 * a matching stop(), and the thread runs only while the count is above zero.
 */
public final class EventQueue
{
   /**
    * These values match the case labels in EventQueueThread.run. 256 has no case there, so an
    * event of that type is taken off the queue and never delivered.
    */
   static private int  TYPE_NONE                  = 0;
   static private int  TYPE_FINAL_MESSAGE         = 1;
   static private int  TYPE_INTERMEDIATE_MESSAGE  = 2;
   static private int  TYPE_RECEIPT               = 4;
   static private int  TYPE_DISPLAY               = 8;
   static private int  TYPE_EXTENDED              = 256;
 

   /**
    * One lock guards instance, refCount and eventQueueThread. Posting holds it too, so a post
    * cannot interleave with start or stop.
    */
   static private final Object  lock = new Object();
   static private EventQueue instance = null;
   static private int     refCount    = 0;
   private EventQueueThread   eventQueueThread = null;
   
   
   //-------------------------------
   //  C o n s t r u c t o r
   //-------------------------------
   private EventQueue()
   {
      Log.debug( "\t\tEventQueue created" );
   }
   
   
   //-------------------------------
   //  g e t I n s t a n c e
   //-------------------------------
   static public EventQueue getInstance()
   {
      synchronized( lock )
      {
         if( instance == null )  instance = new EventQueue();
         return instance;
      }
   }

   
   //-------------------------------
   //  s t a r t
   //-------------------------------   
   public final void start()
   {
      synchronized( lock )
      {
         // Only the first start creates a thread. Later starts just raise the count.
         if( refCount == 0 )
         {
            eventQueueThread = new EventQueueThread();
            Log.debug( "\t\tEventQueue starting..." );
            eventQueueThread.start();
            // The do-while sleeps at least once, so the first start takes at least 100 ms. It
            // holds the lock meanwhile, so concurrent start, stop and post calls wait as well.
            do
            {         
               DataConverter.sleepMillis( 100L );
            }
            while( eventQueueThread.getState() == Thread.State.NEW );
         }
         else
         {
            Log.debug( "\t\tEventQueue refCount "+(refCount-1)+"->"+refCount );
         }
         refCount++;
      }
   }
   
   
   //-------------------------------
   //  s t o p
   //-------------------------------   
   public final void stop()
   {
      synchronized( lock )
      {
         // Extra stop calls clamp the count at zero, so the next start still creates a fresh
         // thread.
         if( --refCount < 0  )  refCount = 0;
         if( refCount == 0 && eventQueueThread != null )
         {
            Log.debug( "\t\tEventQueue stopping..." );
            eventQueueThread.requestStop();
            // Clearing the field makes any post after the last stop go to the lost-entry branch
            // instead of a stopped thread.
            eventQueueThread = null;
         }
         else
         {
            Log.debug( "\t\tEventQueue refCount "+(refCount+1)+"->"+refCount );
         }
      }
   }
   

   //-------------------------------
   //  p o s t M e s s a g e
   //-------------------------------   
   public final void postMessage( String text, int type,  PayMessageListener listener )
   {
      // displayTime is -1 here. If type is 8, the thread skips the message, because display events
      // need displayTime >= 0.
      postMessage( text, -1, type, ( short )0, listener );
   }

   
   //-------------------------------
   //  p o s t M e s s a g e
   //-------------------------------   
   // always posted as a receipt (type 4), the given type is not used
   public final void postMessage( String xml, int type, short receiptFlags, PayMessageListener listener )
   {
      postMessage( xml, -1, 4, receiptFlags, listener );
   }
   

   //-------------------------------
   //  p o s t M e s s a g e
   //-------------------------------   
   // always posted as a display message (type 8), the given type is not used
   public final void postMessage( String text, int displayTime, int type, PayMessageListener listener )
   {
      // A negative displayTime makes the thread drop this message without calling the listener.
      postMessage( text, displayTime, 8, ( short )0, listener );
   }


   //-------------------------------
   //  p o s t M e s s a g e
   //-------------------------------
   public final void postMessage( String text, int displayTime, int type, short receiptFlags, PayMessageListener listener )
   {
      synchronized( lock )
      {
         // Events posted before the first start or after the final stop are dropped, with only an
         // error log.
         if( eventQueueThread == null )
         {
            Log.error( "\t\tEventQueue entry lost!!! EventQueueThread was null." );
         }
         else
         {
            eventQueueThread.enqueue( new PayEvent( text, displayTime, type, receiptFlags, listener ));
         }            
      }
   }
   
}
