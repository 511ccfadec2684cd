package de.solvevan.kioskComponents.ePayment;

/**
 * A read-only view over a TerminalInfo. Every getter returns null until set() has been given a
 * non-null info.
 */
public class PayFirmwareSettings extends PayResult {

    private TerminalInfo info = null;

    public void set(TerminalInfo info) {
        // Keeps the reference, so later changes to the TerminalInfo fields show through the
        // getters. set(null) makes every getter return null again.
        this.info = info;
    }

    /**
     * Gets the version of the terminal.
     * 
     * @return the version.
     */
    public String getTerminalVersion() {
        if (info == null) {
            return null;
        } else {
            // Returns the field as held, which may itself be null even when info is set.
            return info.versionTerm;
        }
    }

    /**
     * Gets the modules of the terminal.
     * 
     * @return the modules.
     */
    public String getTerminalModules() {
        if (info == null) {
            return null;
        } else {
            return info.modulesTerm;
        }
    }

    /**
     * @return the version string.
     */
    public String getPinpadVersion() {
        if (info == null) {
            return null;
        } else {
            return info.versionPp;
        }
    }

    /**
     * @return the modules string.
     */
    public String getPinpadModules() {
        if (info == null) {
            return null;
        } else {
            return info.modulesPp;
        }
    }

    /**
     * @return the HGN.
     */
    public String getHGN() {
        if (info == null) {
            return null;
        } else {
            // Reads the pinpadSerial field.
            return info.pinpadSerial;
        }
    }

    /**
     * First ISDN phone number used.
     * 
     * @return the number.
     */
    public String getIsdn1_online() {
        if (info == null) {
            return null;
        } else {
            return info.onlineIsdn1;
        }
    }

    /**
     * Second ISDN phone number used.
     * 
     * @return the number.
     */
    public String getIsdn2_online() {
        if (info == null) {
            return null;
        } else {
            return info.onlineIsdn2;
        }
    }

    /**
     * First DATEX-P number used.
     * 
     * @return the number.
     */
    public String getDatexP1_online() {
        if (info == null) {
            return null;
        } else {
            return info.onlineDatex1;
        }
    }

    /**
     * Second DATEX-P number used.
     * 
     * @return the number.
     */
    public String getDatexP2_online() {
        if (info == null) {
            return null;
        } else {
            return info.onlineDatex2;
        }
    }

    /**
     * The phone prefix used.
     * 
     * @return the prefix.
     */
    public String getPhonePrefix() {
        if (info == null) {
            return null;
        } else {
            // Reads the amtsholung field.
            return info.amtsholung;
        }
    }

}
