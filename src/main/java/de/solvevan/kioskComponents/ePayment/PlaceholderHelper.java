package de.solvevan.kioskComponents.ePayment;

// holds only empty methods that are never called
public final class PlaceholderHelper
{
   /**
    * Private and empty. The annotation only keeps unused-member warnings quiet.
    */
   @SuppressWarnings( "unused" )
   static private void noOp()
   {
   }

   @SuppressWarnings( "unused" )
   static private void emptyHook()
   {
   }
}
