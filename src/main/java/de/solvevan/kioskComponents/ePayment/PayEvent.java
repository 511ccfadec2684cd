package de.solvevan.kioskComponents.ePayment;

/**
 * One event that EventQueue posts and EventQueueThread delivers to its listener. Immutable.
 */
public final class PayEvent
{
   private final String             text;
   private final int                displayTime;
   private final int                type;
   private final short              receiptType;
   private final PayMessageListener listener;


   //-------------------------------
   //  C o n s t r u c t o r
   //-------------------------------
   public PayEvent( String text, int displayTime, int type, short receiptType, PayMessageListener listener )
   {
      this.text        = text;
      this.displayTime = displayTime;
      this.type        = type;
      this.receiptType = receiptType;
      this.listener    = listener;
   }

   public final String getText()
   {
      return text;
   }

   public final int getDisplayTime()
   {
      return displayTime;
   }

   // 1 final, 2 intermediate, 4 receipt, 8 display
   public final int getType()
   {
      return type;
   }

   // 0 customer, 1 merchant, 2 admin
   public final short getReceiptType()
   {
      return receiptType;
   }

   public final PayMessageListener getListener()
   {
      return listener;
   }
}
