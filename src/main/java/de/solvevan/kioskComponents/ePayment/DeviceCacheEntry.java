package de.solvevan.kioskComponents.ePayment;

/**
 * The single value of device status.
 */
final class DeviceCacheEntry {

   /**
    * The number of cycles during which the device status was not printed into
    * journal. Is subject to reset when the last value is printed to the
    * journal.
    */
   public int    repeatCount = 0;

   /**
    * The last value of device version / status. The <code>null</code> value if
    * the version or status is not known.
    */
   public String lastValue   = null;

   /**
    * The initial value of the {@link #repeatCount}.
    */
   private static int maxRepeats = 25;

   /**
    * The new device cache entry with the last value and initialized repeat
    * counter. The repeat counter is initialized with <code>maxRepeats</code>
    * to ensure, the next call to <code>isDeviceChanged()</code> will print the
    * device into journal.
    * 
    * @param value
    *           the value of the device status or version. The
    *           <code>null</code> indicates, that the value is not yet known.
    */
   public DeviceCacheEntry(String value) {
      super();
      lastValue = value;
      // Starting at maxRepeats makes the first isDeviceChanged call count 26, above its limit of
      // 25. A newly seen device is therefore always written once. Keep maxRepeats equal to that
      // limit.
      repeatCount = maxRepeats;
   }
}
