/*
 * Turns an integer device status code into a fixed English message held in one class-wide lookup
 * table. getStatusMessage builds the table on its first call under the class lock, then answers
 * from it. Unknown codes yield null, and so do zero and negative codes. For example, 0xb2 gives
 * "Device status: merchant-journal full" and 0x50 gives null.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.HashMap;

public final class DeviceStatusMessages
{
  /**
   * Shared by all callers and null until first filled. Keys are boxed Integer status codes and
   * values are the message strings. Once built, it is only read.
   */
  private static HashMap m = null;

  /**
   * Fills the shared table only when it is still null, so a table that already exists is kept as
   * it is. It writes the same entries that getStatusMessage writes.
   */
  private static void initMessages()
    {
      if (m == null)
        {
          m = new HashMap();
          // Keys are written in hexadecimal. Where a message contains "-->", the text after it
          // names the action the device needs.
          m.put(new Integer(0x0000), "Device status: Device ready");
          m.put(new Integer(0x0051), "Device status: initialisation required --> Todo: initialisation.");
          m.put(new Integer(0x0062), "Device status: date/time incorrect --> Todo: set date/time or call extended diagnose");
          m.put(new Integer(0x009c), "Device status: please wait (e.g. software-update still running)");
          m.put(new Integer(0x009d), "Device status: partial isssue of goods");
          m.put(new Integer(0x00b1), "Device status: memory full --> Todo: reconciliation or service technician fix");
          m.put(new Integer(0x00b2), "Device status: merchant-journal full");
          m.put(new Integer(0x00bf), "Device status: voltage supply too low (external power supply) --> Todo: service technician fix");
          m.put(new Integer(0x00c0), "Device status: card locking mechanism defect --> Todo: service technician fix");
          m.put(new Integer(0x00c1), "Device status: merchant card locked --> Todo: set date/time or call extended diagnose or service technician fix");
          m.put(new Integer(0x00c2), "Device status: diagnosis required --> Todo: diagnose");
          m.put(new Integer(0x00c4), "Device status: card-profile invalid. New card-profiles must be loaded --> Todo: firmware update (new card profiles can be loaded from the service-computer) or service-technician fix");
          m.put(new Integer(0x00cc), "Device status: printer not ready --> Todo: service technician fix");
          m.put(new Integer(0x00dc), "Device status: card inserted --> Todo: device ready. Card can be processed or via 'Abort' ejected.");
          m.put(new Integer(0x00df), "Device status: out-of-order --> Todo: service technician fix");
          m.put(new Integer(0x00e0), "Device status: remote-maintenance activated --> Todo: service technician fix");
          m.put(new Integer(0x00e1), "Device status: card not completely removed --> Todo: device ready. Card must be fully extracted.");
          m.put(new Integer(0x00e2), "Device status: card-reader doe not answer / card-reader defective --> Todo: service technician fix");
          m.put(new Integer(0x00e3), "Device status: shutter closed");
          m.put(new Integer(0x00e4), "Device status: Terminal activation required --> Todo: service technician fix");
          m.put(new Integer(0x00f6), "Device status: OPT-data not availble (= OPT-Personalisation required)");
        }
    }


  /**
   * Static and synchronized, so every call holds the class lock. Without that, two threads could
   * both see a null table and each start building one. The result is either a message from the
   * table or null, and null is never replaced by a default text.
   */
  public static final synchronized String getStatusMessage(int inStatus)
    {
      // Builds the table on the first call and reuses it on later calls; the entries are the same
      // as those in initMessages.
      if (m == null)
        {
          m = new HashMap();
          m.put(new Integer(0x0000), "Device status: Device ready");
          m.put(new Integer(0x0051), "Device status: initialisation required --> Todo: initialisation.");
          m.put(new Integer(0x0062), "Device status: date/time incorrect --> Todo: set date/time or call extended diagnose");
          m.put(new Integer(0x009c), "Device status: please wait (e.g. software-update still running)");
          m.put(new Integer(0x009d), "Device status: partial isssue of goods");
          m.put(new Integer(0x00b1), "Device status: memory full --> Todo: reconciliation or service technician fix");
          m.put(new Integer(0x00b2), "Device status: merchant-journal full");
          m.put(new Integer(0x00bf), "Device status: voltage supply too low (external power supply) --> Todo: service technician fix");
          m.put(new Integer(0x00c0), "Device status: card locking mechanism defect --> Todo: service technician fix");
          m.put(new Integer(0x00c1), "Device status: merchant card locked --> Todo: set date/time or call extended diagnose or service technician fix");
          m.put(new Integer(0x00c2), "Device status: diagnosis required --> Todo: diagnose");
          m.put(new Integer(0x00c4), "Device status: card-profile invalid. New card-profiles must be loaded --> Todo: firmware update (new card profiles can be loaded from the service-computer) or service-technician fix");
          m.put(new Integer(0x00cc), "Device status: printer not ready --> Todo: service technician fix");
          m.put(new Integer(0x00dc), "Device status: card inserted --> Todo: device ready. Card can be processed or via 'Abort' ejected.");
          m.put(new Integer(0x00df), "Device status: out-of-order --> Todo: service technician fix");
          m.put(new Integer(0x00e0), "Device status: remote-maintenance activated --> Todo: service technician fix");
          m.put(new Integer(0x00e1), "Device status: card not completely removed --> Todo: device ready. Card must be fully extracted.");
          m.put(new Integer(0x00e2), "Device status: card-reader doe not answer / card-reader defective --> Todo: service technician fix");
          m.put(new Integer(0x00e3), "Device status: shutter closed");
          m.put(new Integer(0x00e4), "Device status: Terminal activation required --> Todo: service technician fix");
          m.put(new Integer(0x00f6), "Device status: OPT-data not availble (= OPT-Personalisation required)");
        }
      // A freshly boxed Integer finds its entry because HashMap compares keys with equals, which
      // compares the int value, not the object.
      Integer status = new Integer(inStatus);
      // Zero and negative codes return null before the lookup, so a code of 0 also returns null
      // rather than its table entry.
      if (inStatus <= 0) { return (null);
      }
      // Only codes that are keys in the table return text. For example, 0x62 returns the date/time
      // message, and 0x63, which has no entry, falls through to null.
      if (m.containsKey(status)) { return ((String)m
        .get(status)); }
      return (null);
    }
}
