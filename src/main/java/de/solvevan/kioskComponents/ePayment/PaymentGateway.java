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
    protected static AbstractDriver connection = null;

    /**
     * Run default action
     * 
     * @throws PayException
     */
    private void runDefault() throws PayException {
        // Uses timeout 0 and class 1.
        execute(0, 1);
    }

    /**
     * Acquires the driver of the shared connection
     * 
     * @throws PayException
     */
    public static void execute(int timeout, int clazz) throws PayException {
        connection.acquireDriver(timeout, clazz);
    }

    /**
     * Releases the driver of the shared connection
     * 
     * @throws PayException
     */
    public static void finish() throws PayException {
        connection.releaseDriver();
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
        return connection.isDriverFree();
    }
};
