/*
 * Spaces commands to the terminal at least five seconds apart by delaying each sendCommand until
 * that interval since the previous command has passed.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.util.Date;

public final class CcvSelfserviceEftDevice extends CcvEftDevice {

    // minimum time between two commands sent to the terminal
    private static final long MIN_INTERVAL_MS = 5 * 1000;
    /**
     * Static, so all instances in the process share one interval. The start value 0 means the
     * first call never waits.
     */
    private static long lastCallTime = 0;


    public CcvSelfserviceEftDevice(AbstractDriver c, DeviceSettings c_) {
        super(c, c_);
        Log.debug("	new CCVSelfserviceEFTDevice");
    }
  

	@Override
	protected final void sendCommand(ZvtPaymentResponse c,
			short[] datablock, short request, boolean beep, int lowbusycounter,
			boolean checkExtCode3b3, boolean initSNextAgStatus,
			boolean checkExtAgStatus, int ignoreTimeoutCount)
			throws PayException {
		long curtime = new Date().getTime();
		// Example: last call at 10000 ms and now 12000 ms, so it sleeps 10000 + 5000 - 12000 =
		// 3000 ms.
		if (lastCallTime + MIN_INTERVAL_MS > curtime)
			// wait until the minimum interval since the last command has passed
			DataConverter.sleepMillis(lastCallTime + MIN_INTERVAL_MS - curtime);

		try {
			super.sendCommand(c, datablock, request, beep, lowbusycounter,
					checkExtCode3b3, initSNextAgStatus, checkExtAgStatus,
					ignoreTimeoutCount);
		} finally {
			// Updated in finally, so a failed command also restarts the interval.
			lastCallTime = new Date().getTime();
		}
	}

}
