// Stand-in for the separate shared-terminal server program, which this code base does not hold:
// only what the client (TerminalConnection) calls. It creates a Java RMI registry on the given
// port of this machine (loopback only) and binds one PayRemoteAccess under the name the client
// looks up. It serves the terminals of the configuration files given to it, read with the
// project's own configuration classes, keyed by their TerminalID. Arguments arrive as the client
// sends them: first the client IP, then the terminal ID. setConfig keeps the configuration in
// memory only. Before it grants a terminal it validates its licence file, the LicenseFile named in
// its configuration files, with the project's LicenseChecker, and refuses when that fails.
//
// Start: java -cp <classes>:<log4j jar> de.solvevan.kioskComponents.ePayment.sharedTerminal.server.SharedTerminalServer <port> <config file>...
package de.solvevan.kioskComponents.ePayment.sharedTerminal.server;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import de.solvevan.kioskComponents.ePayment.ConfigurationDelegate;
import de.solvevan.kioskComponents.ePayment.DeviceConfiguration;
import de.solvevan.kioskComponents.ePayment.Log;
import de.solvevan.kioskComponents.ePayment.exception.LicenseException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.ResourceLockedException;
import de.solvevan.kioskComponents.ePayment.sharedTerminal.PayRemoteAccess;
import de.solvevan.kioskComponents.ePayment.sharedTerminal.RemoteConfig;
import de.solvevan.license.LicenseChecker;

public final class SharedTerminalServer implements PayRemoteAccess {

    private static final String VERSION = "replacement 1.0";

    /** The product name the server's licence must be issued for (as LicenseChecker names it). */
    private static final String LICENSED_PRODUCT = "LUIS ePayment SharedTerminalServer";

    private final Map<String, RemoteConfig> configs = new HashMap<>();
    private String licenseFile;
    /** terminal ID -> IP of the client that holds it */
    private final Map<String, String> holders = new HashMap<>();
    private Registry registry;

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: SharedTerminalServer <port> <config file>...");
            System.exit(1);
        }
        String[] files = new String[args.length - 1];
        System.arraycopy(args, 1, files, 0, files.length);
        start(Integer.parseInt(args[0]), files);
        System.out.println("shared-terminal server (replacement) listening on 127.0.0.1:" + args[0]);
    }

    /** Reads the configuration files, creates the registry on port and binds the server. */
    public static SharedTerminalServer start(int port, String... configFiles) throws PayException, RemoteException {
        SharedTerminalServer server = new SharedTerminalServer();
        for (String file : configFiles) {
            DeviceConfiguration config = new ConfigurationDelegate(file, true);
            server.configs.put(config.getTerminalID(), config.toRemoteConfig());
            if (server.licenseFile == null) {
                server.licenseFile = config.getLicenseFile();
            }
        }
        if (System.getProperty("java.rmi.server.hostname") == null) {
            System.setProperty("java.rmi.server.hostname", InetAddress.getLoopbackAddress().getHostAddress());
        }
        RMIServerSocketFactory loopback = p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress());
        server.registry = LocateRegistry.createRegistry(port, null, loopback);
        server.registry.rebind(PayRemoteAccess.LUIS_EPAYMENT_STS_NAME, UnicastRemoteObject.exportObject(server, 0, null, loopback));
        return server;
    }

    /** Unbinds the server and closes the registry. */
    public void stop() throws NoSuchObjectException {
        UnicastRemoteObject.unexportObject(this, true);
        UnicastRemoteObject.unexportObject(registry, true);
    }

    private RemoteConfig configOf(String terminalId) throws RemoteException {
        RemoteConfig config = configs.get(terminalId);
        if (config == null) {
            throw new RemoteException("Unknown terminal " + terminalId + ".");
        }
        return config;
    }

    @Override
    public String getVersion(String clientIp) {
        return VERSION;
    }

    @Override
    public synchronized RemoteConfig getConfig(String clientIp, String terminalId) throws RemoteException {
        Log.info("STS: getConfig(" + clientIp + ", " + terminalId + ")");
        return configOf(terminalId);
    }

    @Override
    public synchronized void setConfig(String clientIp, String terminalId, RemoteConfig config) {
        Log.info("STS: setConfig(" + clientIp + ", " + terminalId + ", cfg)");
        configs.put(terminalId, config);
    }

    @Override
    public synchronized int request(String clientIp, String terminalId, int timeout) throws RemoteException {
        Log.info("STS: request(" + clientIp + ", " + terminalId + ", " + timeout + ")");
        configOf(terminalId);
        try {
            LicenseChecker.validateLicense(licenseFile, LICENSED_PRODUCT, null, clientIp, terminalId);
        } catch (de.solvevan.license.LicenseException ex) {
            throw new RemoteException("No valid licence.", new LicenseException(ex.toString()));
        }
        String holder = holders.get(terminalId);
        if (holder != null && !holder.equals(clientIp)) {
            String msg = "Terminal " + terminalId + " is in use by " + holder + ".";
            throw new RemoteException(msg, new ResourceLockedException(14, msg));
        }
        holders.put(terminalId, clientIp);
        return 0;
    }

    @Override
    public synchronized void release(String clientIp, String terminalId) {
        Log.info("STS: release(" + clientIp + ", " + terminalId + ")");
        if (clientIp != null && clientIp.equals(holders.get(terminalId))) {
            holders.remove(terminalId);
        }
    }

    @Override
    public synchronized boolean isReleased(String clientIp, String terminalId) {
        return !holders.containsKey(terminalId);
    }
}
