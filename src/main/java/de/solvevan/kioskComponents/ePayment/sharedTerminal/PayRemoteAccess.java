package de.solvevan.kioskComponents.ePayment.sharedTerminal;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access interface for the shared payment terminal.
 */
public interface PayRemoteAccess extends Remote {

    String LUIS_EPAYMENT_STS_NAME = "PayRemoteAccess";

    /**
     * Every call carries the caller's IP address, and all but getVersion also the terminal ID. Any
     * call can fail with RemoteException when the remote side cannot be reached.
     */
    String getVersion(String clientIp) throws RemoteException;
    /**
     * RemoteConfig is serializable, so RMI hands the client a copy; changes to it take effect only
     * through setConfig.
     */
    RemoteConfig getConfig(String clientIp, String terminalId) throws RemoteException;
    void setConfig(String clientIp, String terminalId, RemoteConfig config) throws RemoteException;
    int request(String clientIp, String terminalId, int timeout) throws RemoteException;
    void release(String clientIp, String terminalId) throws RemoteException;
    boolean isReleased(String clientIp, String terminalId) throws RemoteException;
    
}
