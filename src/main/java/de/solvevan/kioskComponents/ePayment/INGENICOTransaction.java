/*
 * Restricts a ZVT transaction to an IngenicoEftDevice and sends either a reconciliation or a
 * cancel to it. The constructor rejects any other device type. A request is dispatched while the
 * static device lock is held, and each request gets a fresh ZvtPaymentResponse that carries the
 * listener, the configuration and the device.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice;

public final class INGENICOTransaction extends ZvtTransaction {
    private IngenicoEftDevice ingenicoDevice = null;

    /**
     * The base constructor runs first, so base setup happens before the type check. A device of
     * another class makes the constructor fail with ConfigException code 31.
     */
    public INGENICOTransaction(AbstractEFTDevice POSDevice, DeviceConfiguration config) throws CommunicationException, ConfigException {
        super(POSDevice, config);
        if (!(POSDevice instanceof IngenicoEftDevice)) {
            throw new ConfigException(31, "Unable to create an instance of INGENICOTransaction. Given eftDevice is not of the expected class.");
        }

        Log.debug("\tnew INGENICOTransaction");
        this.ingenicoDevice = (IngenicoEftDevice) POSDevice;
    }

    /**
     * When confirm is true the device runs reconciliation; when it is false the device runs
     * cancelOperation. Both report through the same kind of response object.
     */
    private void dispatchRequest(PayMessageListener listener, boolean confirm) throws PayException {
        // The device lock is static and shared by all instances. The finally block releases it
        // even when confirm or cancel throws.
        IngenicoEftDevice.lockDevice(1, 10);

        try {
            ZvtPaymentResponse response = new ZvtPaymentResponse(listener, this.config, this.ingenicoDevice);
            if (confirm) {
                this.ingenicoDevice.reconciliation(response);
            } else {
                this.ingenicoDevice.cancelOperation(response);
            }

        } finally {
            IngenicoEftDevice.unlockDevice();
        }
    }
}
