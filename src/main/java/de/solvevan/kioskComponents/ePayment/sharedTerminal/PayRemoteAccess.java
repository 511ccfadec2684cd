/*
 * Declares the RMI methods through which callers pass a password, and a name except for
 * getVersion, to read the version, get or replace a RemoteConfig, request access with an int
 * priority, release it and check whether it is released.
 */
package de.solvevan.kioskComponents.ePayment.sharedTerminal;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote access interface for the shared payment terminal.
 */
public interface PayRemoteAccess extends Remote {

    String LUIS_EPAYMENT_STS_NAME = "PayRemoteAccess";

    String getVersion(String password) throws RemoteException;
    RemoteConfig getConfig(String name, String password) throws RemoteException;
    void setConfig(String name, String password, RemoteConfig config) throws RemoteException;
    int request(String name, String password, int priority) throws RemoteException;
    void release(String name, String password) throws RemoteException;
    boolean isReleased(String name, String password) throws RemoteException;
    
}
