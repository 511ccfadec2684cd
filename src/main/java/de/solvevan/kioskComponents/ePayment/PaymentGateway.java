package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * All instances share the static connection. It must be assigned before any call, since every
 * method dereferences it and throws NullPointerException while it is null.
 */
public class PaymentGateway {

    /**
     * Shared driver connection
     */
    protected static AbstractDriver terminal = null;

    /**
     * Run default action
     * 
     * @throws PayException
     */
    private void runDefault() throws PayException {
        // Uses timeout 0 and class 1.
        lockDevice(0, 1);
    }

    /**
     * Acquires the driver of the shared connection
     * 
     * @throws PayException
     */
    public static void lockDevice(int sleepSeconds, int maxTries) throws PayException {
        terminal.acquireDriver(sleepSeconds, maxTries);
    }

    /**
     * Releases the driver of the shared connection
     * 
     * @throws PayException
     */
    public static void unlockDevice() throws PayException {
        terminal.releaseDriver();
    }

    public PaymentGateway() {
    }

    /**
     * Check driver status
     * 
     * @return whether the driver of the shared connection is free
     * @throws PayException
     */
    private static boolean isReady() throws PayException {
        return terminal.isDriverFree();
    }
};
