package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.LicenseException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice;
import de.solvevan.license.LicenseInfo;
import de.solvevan.license.check.CachedLicenseFile;

import java.util.HashSet;
import java.util.Set;

/**
 * Creates PayTerminal objects for various devices and connections.
 * This class contains a list of all supported devices (products / protocols).
 * The method createTerminal automatically chooses the apropriate class for each device type and returns a PayTerminal object.
 */
public final class TerminalFactory {

    /**
     * The list of supported devices.
     */
    private static Set supportedDevices = new HashSet();
    
    /**
     * The list of licensed devices. Ths set contains the extensions.
     */
    private static Set licensedDevices = new HashSet();
    
    /**
     * Defines the list of supported and licensed devices.
     */
    static {

        // Entries are matched with exact, case-sensitive contains() against the literals in the
        // checks below, while the configured device name is compared ignoring case. Renaming an
        // entry here silently disables that device.
        supportedDevices.add("ZVT");
        supportedDevices.add("MAT7000");
        supportedDevices.add("Artema Modular");
        supportedDevices.add("Artema Hybrid");
        supportedDevices.add("H5000");
        supportedDevices.add("VX520"); 
        supportedDevices.add("VX680");
        supportedDevices.add("iCT250");
        supportedDevices.add("iWL250");
        supportedDevices.add("iPP480");

        // licensedDevices is a superset of supportedDevices. UX100 and OPP-C60 can only be used
        // when the license constraints are "all"; see getLicensedDevices.
        licensedDevices.addAll(supportedDevices);
        licensedDevices.add("UX100");
        licensedDevices.add("OPP-C60");
    }

    
    /**
     * Creates a PayTerminal for a specified connection.
     * 
     * @param deviceConfig The DeviceConfiguration contains information on the specified connection
     * @param session The current AbstractSession or null, if there is no session.
     * @return The PayTerminal object. This can be cast to only one of the available sub terminal types, depending on the terminal device used.
     * @throws ConfigException Thrown, if anything is wrong in the terminal or PIN pads configuration - for example the 
     *  communication connector or the device name.
     * @throws CommunicationException Thrown if there is an error initializing the PIN pad device, for example if it cannot open the port.
     */
    public static PayTerminal createTerminal(
            DeviceConfiguration deviceConfig,
            AbstractSession session) throws ConfigException, CommunicationException, LicenseException
            {
        // The null connection is handed on unchanged to the driver constructors in
        // createConnector.
        return createTerminal(deviceConfig, session, null);
            }

    /**
     * Creates a PayTerminal for a specified, opened TerminalConnection.
     * 
     * @param deviceConfig The DeviceConfiguration contains information on the specified connection
     * @param session The current AbstractSession or null, if there is no session.
     * @param connection The TerminalConnection object maintains the communication between PC and device. Create it before
     * calling this method.
     * @return The PayTerminal object. This can be cast to only one of the available sub terminal types, depending on the terminal device used.
     * @throws ConfigException Thrown, if anything is wrong in the terminal or PIN pads configuration - for example the 
     *  communication connector or the device name.
     * @throws CommunicationException Thrown if there is an error initializing the PIN pad device, for example if it cannot open the port.
     */
    public static PayTerminal createTerminal(
            DeviceConfiguration deviceConfig, 
            AbstractSession session,
            TerminalConnection connection) throws ConfigException, CommunicationException, LicenseException
            {

        // Device may be null in simulation mode. It is checked only on the hardware path.
        String device = deviceConfig.getDevice();
        PayTerminal term = null;

        if (deviceConfig.isSimulation())
        {
            term = new SimulationTerminal(session, deviceConfig);
        }
        else
        {   if (device == null)
        throw new ConfigException(31, "No ZVT device name specified in configuration file. Set the value of 'Device=' to a valid value.");

        // Each getLicensedDevices call goes through CachedLicenseFile.open again, and
        // createEftDevice below makes its own call.
        Set licensedDevices = getLicensedDevices(deviceConfig);
        AbstractEFTDevice eftDevice = null;
        
        // Built before the branch selection. createEftDevice throws ConfigException for any
        // device, protocol and license combination it does not know, so the conditions below must
        // stay in step with the ones there. The driver is constructed before that check.
        eftDevice = createEftDevice(deviceConfig, connection);
            

            // The protocol must be non-null, since createConnector has already compared it. Artema
            // Modular and MAT7000 match under any protocol; the other Krone devices match only
            // with KRONE.
            String protocol = deviceConfig.getDeviceProtocol();
            if ((licensedDevices.contains("Artema Modular") && device.compareToIgnoreCase("Artema Modular") == 0)
                    || (licensedDevices.contains("MAT7000") && device.compareToIgnoreCase("MAT7000") == 0)
                    || (licensedDevices.contains("Artema Hybrid") && device.compareToIgnoreCase("Artema Hybrid") == 0 && protocol.compareToIgnoreCase("KRONE") == 0)
                    || (licensedDevices.contains("H5000") && device.compareToIgnoreCase("H5000") == 0&& protocol.compareToIgnoreCase("KRONE") == 0)
                    || (licensedDevices.contains("UX100") && device.compareToIgnoreCase("UX100") == 0&& protocol.compareToIgnoreCase("KRONE") == 0))
            {
                KroneTransaction kroneTransaction = new KroneTransaction(eftDevice, deviceConfig);
                term = new PayTerminalImpl(session, kroneTransaction);

            } else if (
                    (licensedDevices.contains("ZVT") && device.compareToIgnoreCase("ZVT") == 0) 
                    || (licensedDevices.contains("VX520") && device.compareToIgnoreCase("VX520") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)
                    || (licensedDevices.contains("VX680") && device.compareToIgnoreCase("VX680") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)
                    || (licensedDevices.contains("OPP-C60") && device.compareToIgnoreCase("OPP-C60") == 0&& protocol.compareToIgnoreCase("ZVT") == 0))
            {
                ZvtTransaction zvtTransaction = new ZvtTransaction(eftDevice, deviceConfig);
                term = new PayTerminalImpl(session, zvtTransaction);
            }
            else if (
                    (licensedDevices.contains("Artema Hybrid") && device.compareToIgnoreCase("Artema Hybrid") == 0 && protocol.compareToIgnoreCase("ZVT") == 0)
                    || (licensedDevices.contains("H5000") && device.compareToIgnoreCase("H5000") == 0 && protocol.compareToIgnoreCase("ZVT") == 0)
                    || (licensedDevices.contains("UX100") && device.compareToIgnoreCase("UX100") == 0 && protocol.compareToIgnoreCase("ZVT") == 0)
                    )
            {
                // Artema Hybrid, H5000 and UX100 over ZVT get the same transaction class as the
                // branch above. createEftDevice, however, gave them an ArtemaEftDevice rather than
                // a ZVTEFTDevice or CCV device.
                ZvtTransaction zvtTransaction = new ZvtTransaction(eftDevice, deviceConfig);
                term = new PayTerminalImpl(session, zvtTransaction);

            }
            else if ((licensedDevices.contains("iCT250") && device.compareToIgnoreCase("Ingenico iCT250") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)
                    || (licensedDevices.contains("iCT250") && device.compareToIgnoreCase("iCT250") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)
                    || (licensedDevices.contains("iPP480") && device.compareToIgnoreCase("Ingenico iPP480") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)
                    || (licensedDevices.contains("iPP480") && device.compareToIgnoreCase("iPP480") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)
                    || (licensedDevices.contains("iWL250") && device.compareToIgnoreCase("iWL250") == 0&& protocol.compareToIgnoreCase("ZVT") == 0))
            {
                // iCT250 and iPP480 are accepted with or without the "Ingenico " prefix, but the
                // license key is always the short name. iWL250 is accepted only by its short name.
                INGENICOTransaction ICTTransaction = new INGENICOTransaction(eftDevice, deviceConfig);
                term = new PayTerminalImpl(session, ICTTransaction);
            }
            else throw new ConfigException(31, "Specified ZVT device name '" + device + "'in configuration file is not supported.");
        }
        // Never null here: every path either assigns a terminal or throws.
        return term;

            }

    /**
     * Create the AbstractEFTDevice device, which implements the correct protocol for the specified terminal.
     * The returned object is connected to a TCP or serial driver, depending on the setting in the configuration file.
     * 
     * @param deviceConfig Contains the configuration of the device.
     * @return The object which implements the protocol for the device. This can be casted to the specific implementation, depending on the specified
     * device in the configuration file. 
     * @throws CommunicationException Thrown if there is an error initializing the PIN pad device, for example if it cannot open the port.
     * @throws ConfigException Thrown, if anything is wrong in the terminal or PIN pads configuration - for example the 
     *  communication connector or the device name.
     */
    private static AbstractEFTDevice createEftDevice(DeviceConfiguration deviceConfig) throws CommunicationException, ConfigException, LicenseException
    {
    	return createEftDevice(deviceConfig, null);
    }
    
    /**
     * Create the AbstractEFTDevice device, which implements the correct protocol for the specified terminal.
     * The returned object is connected to a TCP or serial driver, depending on the setting in the configuration file.
     * 
     * @param deviceConfig Contains the configuration of the device.
     * @param connection The TerminalConnection object maintains the communication between PC and device. Create a connector before
     * calling this method or set it to null to let this method create the specified connection.
     * @return The object which implements the protocol for the device. This can be casted to the specific implementation, depending on the specified
     * device in the configuration file. 
     * @throws CommunicationException Thrown if there is an error initializing the PIN pad device, for example if it cannot open the port.
     * @throws ConfigException Thrown, if anything is wrong in the terminal or PIN pads configuration - for example the 
     *  communication connector or the device name.
     */
    private static AbstractEFTDevice createEftDevice(DeviceConfiguration deviceConfig, TerminalConnection connection) throws CommunicationException, ConfigException, LicenseException
    {


        AbstractDriver connector = null;
        String device = deviceConfig.getDevice();
        String protocol = deviceConfig.getDeviceProtocol();

        // The connector is created before the device name is checked. A name that ends in the
        // ConfigException below has therefore already had its driver built around the given
        // connection.
        connector = createConnector(deviceConfig, connection);


        Set licensedDevices = getLicensedDevices(deviceConfig);
        // UX100 over KRONE is split off from the other KRONE devices because it gets a plain
        // EftDevice instead of KronenNoTransactionEftDevice.
        if (licensedDevices.contains("UX100") && device.compareToIgnoreCase("UX100") == 0&& protocol.compareToIgnoreCase("KRONE") == 0)
        {
            return new EftDevice(connector, new TerminalIdentity(deviceConfig.getTerminalID()));
        }
        else if ((licensedDevices.contains("Artema Modular") && device.compareToIgnoreCase("Artema Modular") == 0)
                || (licensedDevices.contains("MAT7000") && device.compareToIgnoreCase("MAT7000") == 0)
                || (licensedDevices.contains("Artema Hybrid") && device.compareToIgnoreCase("Artema Hybrid") == 0 && protocol.compareToIgnoreCase("KRONE") == 0)
                || (licensedDevices.contains("H5000") && device.compareToIgnoreCase("H5000") == 0&& protocol.compareToIgnoreCase("KRONE") == 0))
        {
            return new KronenNoTransactionEftDevice(connector, new TerminalIdentity(deviceConfig.getTerminalID()));

        } else if (
                (licensedDevices.contains("ZVT") && device.compareToIgnoreCase("ZVT") == 0))
        {
        	// The bare device name "ZVT" matches under any protocol.
        	return new ZVTEFTDevice(connector, new DeviceSettings(deviceConfig.getTerminalID()));
        } else if ( (licensedDevices.contains("VX520") && device.compareToIgnoreCase("VX520") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)
                || (licensedDevices.contains("VX680") && device.compareToIgnoreCase("VX680") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)) {
        		// The identity type depends on the family: Krone and Artema devices use
        		// TerminalIdentity or DeviceSettings, CCV devices use ZvtTerminalIdentity, and
        		// Ingenico devices use IngenicoTerminalIdentity.
        		return new CcvEftDevice(connector, new ZvtTerminalIdentity(deviceConfig.getTerminalID()));

        } else if (
                (licensedDevices.contains("OPP-C60") && device.compareToIgnoreCase("OPP-C60") == 0&& protocol.compareToIgnoreCase("ZVT") == 0))
        {
    		return new CcvSelfserviceEftDevice(connector, new ZvtTerminalIdentity(deviceConfig.getTerminalID()));

        }else if(
        		(licensedDevices.contains("Artema Hybrid") && device.compareToIgnoreCase("Artema Hybrid") == 0 && protocol.compareToIgnoreCase("ZVT") == 0)
                || (licensedDevices.contains("H5000") && device.compareToIgnoreCase("H5000") == 0 && protocol.compareToIgnoreCase("ZVT") == 0)
                || (licensedDevices.contains("UX100") && device.compareToIgnoreCase("UX100") == 0 && protocol.compareToIgnoreCase("ZVT") == 0))
        {
        	return new ArtemaEftDevice(connector, new DeviceSettings(deviceConfig.getTerminalID()));
        }
        else if ((licensedDevices.contains("iCT250") && device.compareToIgnoreCase("Ingenico iCT250") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)
                || (licensedDevices.contains("iCT250") && device.compareToIgnoreCase("iCT250") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)
                || (licensedDevices.contains("iPP480") && device.compareToIgnoreCase("Ingenico iPP480") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)
                || (licensedDevices.contains("iPP480") && device.compareToIgnoreCase("iPP480") == 0&& protocol.compareToIgnoreCase("ZVT") == 0)
                || (licensedDevices.contains("iWL250") && device.compareToIgnoreCase("iWL250") == 0&& protocol.compareToIgnoreCase("ZVT") == 0))
        {
        	return new IngenicoEftDevice(connector, new IngenicoTerminalIdentity(deviceConfig.getTerminalID()));
        }
        else throw new ConfigException(31, "Specified ZVT device name '" + device + "'in configuration file is not supported.");

    }

    /**
     * Create a byte stream connector for the PIN pad.
     * The returned object is either a TCP or a serial connection, depending on the settings in the configuration file.
     * 
     * @param deviceConfig Contains the configuration of the device.
     * @param connection The TerminalConnection object maintains the communication between PC and device. Create a connector before
     * calling this method or set it to null to let this method create the specified connection.
     * @return The driver connected to the PIN pad.
     * @throws CommunicationException Thrown if there is an error initializing the PIN pad device, for example if it cannot open the port.
     * @throws ConfigException Thrown, if anything is wrong in the terminal or PIN pads configuration - for example the 
     *  communication connector or the device name.
     */
    private static AbstractDriver createConnector(DeviceConfiguration deviceConfig, TerminalConnection connection) throws CommunicationException, ConfigException, LicenseException
    {
        AbstractDriver connector = null;

        String protocol = deviceConfig.getDeviceProtocol();
        String deviceConnector = deviceConfig.getDeviceConnector();
        // Connector and protocol must both be non-null, and both are compared ignoring case. LAN
        // with KRONE gives TcpConnection, LAN with ZVT gives TcpFramedReader, RS232 with KRONE
        // gives KroneSerialDriver, and RS232 with ZVT gives SerialPortConnection. Any other pair
        // throws ConfigException 31.
        if (deviceConnector.compareToIgnoreCase("LAN") == 0)
        {
            if (protocol.compareToIgnoreCase("KRONE") == 0)
                connector = new TcpConnection(deviceConfig, connection);
            else if (protocol.compareToIgnoreCase("ZVT") == 0)
                connector = new TcpFramedReader(deviceConfig, connection);
            else throw new ConfigException(31, "Specified EFT connector 'LAN' with '" + protocol + "' protocol + ' in configuration file is not supported.");
        }
        else if (deviceConnector.compareToIgnoreCase("RS232") == 0)
        {
            if (protocol.compareToIgnoreCase("KRONE") == 0)
                connector = new KroneSerialDriver(deviceConfig, connection);
            else if (protocol.compareToIgnoreCase("ZVT") == 0)
                connector = new SerialPortConnection(deviceConfig, connection);
            else throw new ConfigException(31, "Specified EFT device protocol '" + protocol + "'in configuration file is not supported.");
        }
        else throw new ConfigException(31, "Specified EFT device connector '" + deviceConnector + "'in configuration file is not supported.");

        return connector;
    }

    /**
     * Creates a card reader for the configured device.
     * @param deviceConfig Contains the configuration of the device.
     * @param connection The connection to the device or null.
     * @param session The current AbstractSession.
     * @return The card reader, or null if none is created for the configuration.
     * @throws PayException
     */
    public static CardReader createCardReader(
            DeviceConfiguration deviceConfig,
            TerminalConnection connection,
            AbstractSession session) throws PayException
            {
        CardReader reader = null;

        String device = deviceConfig.getDevice();
        String connectionString = deviceConfig.getCardReaderConnection();

        // Simulation takes precedence over the device name, so a simulated reader is returned even
        // when no device is configured.
        if (deviceConfig.isSimulation())
        {
            reader = new SimulatedCardReader();
        }
        else if (device != null)
        {

            // Only a licensed Artema Modular or MAT7000 gets a reader. Every other device,
            // including names containing "MDB", returns null.
            Set licensedDevices = getLicensedDevices(deviceConfig);
            if ((licensedDevices.contains("Artema Modular") && device.compareToIgnoreCase("Artema Modular") == 0)
                    || (licensedDevices.contains("MAT7000") && device.compareToIgnoreCase("MAT7000") == 0))
            {
                // The serial driver is built before the connection string is looked at, so it is
                // created even when no reader results.
                KroneSerialDriver iConnection = new KroneSerialDriver(deviceConfig, connection);

                // A null or unknown connection string, or "PINPad", leaves the reader null.
                if (connectionString != null)
                    if (connectionString.compareToIgnoreCase("PC") == 0)
                    {
                        reader = new SessionCardReader(session, new IkaDirectReader(session, iConnection));
                    }
                    else if (connectionString.compareToIgnoreCase("Controller") == 0)
                    {
                        reader = new SessionCardReader(session, new IkaIndirectReader(session, iConnection));
                    }
                    else if (connectionString.compareToIgnoreCase("PINPad") == 0)
                    {
                        // no reader is created for this connection
                    }
            }
            else if (device.indexOf("MDB") >= 0)
            {
                // MDB devices get no reader here
            }
        }
        return reader;
            }

    /**
     * Creates a PIN pad for the configured device. In simulation mode it returns a simulated pad.
     * Only a licensed Artema Modular or MAT7000 whose PIN pad connection is "Controller" gets an
     * adapter over IndirectPinpad. Every other case returns null, including a null device.
     */
    public static PINPad createPinPad(
            DeviceConfiguration deviceConfig,
            TerminalConnection connection,
            AbstractSession session) throws PayException
            {
        PINPad pad = null;

        String device = deviceConfig.getDevice();
        String connectionString = deviceConfig.getPinpadConnection();

        if (deviceConfig.isSimulation())
        {
            pad = new SimulationPinPad();
        }
        else if (device != null)
        {

            Set licensedDevices = getLicensedDevices(deviceConfig);
            if ((licensedDevices.contains("Artema Modular") && device.compareToIgnoreCase("Artema Modular") == 0)
                    || (licensedDevices.contains("MAT7000") && device.compareToIgnoreCase("MAT7000") == 0))
            {
                KroneSerialDriver iConnection = new KroneSerialDriver(deviceConfig, connection);

                if (connectionString != null && connectionString.compareToIgnoreCase("Controller") == 0)
                {
                    pad = new PinpadAdapter(session, new IndirectPinpad(session, iConnection));
                }
            }
            else if (device.indexOf("MDB") >= 0)
            {
                // MDB devices get no PIN pad here
            }
        }
        return pad;
            }

    /**
     * Read the license file to get a set of all enabled devices.
     * @param deviceConfig Contains the device configuration.
     * @return The set contains all enabled devices as a String.
     * @throws LicenseException Thrown, if anything is wrong with the license file.
     */
    private static final Set getLicensedDevices(DeviceConfiguration deviceConfig) throws LicenseException, ConfigException
    {
        // A null or empty license file name gives the standard set without reading any file.
        String licenseFile = deviceConfig.getLicenseFile();

        if (licenseFile != null && !licenseFile.isEmpty())
            try
        {
                CachedLicenseFile cachedLicenseFile = CachedLicenseFile.open(licenseFile);
                LicenseInfo licInfo = cachedLicenseFile.getLicenseInfo();
                if (licInfo != null)
                {
                    String constraints = licInfo.getConstraints();
                    // Only the constraint "all", ignoring case, unlocks UX100 and OPP-C60. Null,
                    // empty, "standard" and any unknown value all give the standard set. A null
                    // LicenseInfo falls through to the same result.
                    if (constraints == null || constraints.isEmpty() || constraints.equalsIgnoreCase("standard")) return supportedDevices;
                    else if (constraints.equalsIgnoreCase("all")) return licensedDevices;
                    else return supportedDevices;
                }
        }
        catch (de.solvevan.license.LicenseException e)
        {
            // Only the library exception's toString text is passed on.
            throw new LicenseException(e.toString());
        }
        // Callers receive the shared static sets themselves, not copies, so they must only read
        // them.
        return supportedDevices;
    }
}
