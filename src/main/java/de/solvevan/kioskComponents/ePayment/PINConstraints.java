/*
 * Holds PIN entry rules as plain mutable settings: length bounds, an encryption name, a blacklist
 * switch and a language code, with getters and setters that check nothing. The defaults allow
 * lengths 1 to 255, no encryption ("NONE"), blacklist on and language "en".
 */
package de.solvevan.kioskComponents.ePayment;

public class PINConstraints
{
    public final static String ENCRYPTION_NONE = "NONE";
    
    private short minLength = 1;
    private short maxLength = 255;
    private String encryption = ENCRYPTION_NONE;
    private boolean blacklistEnabled = true;
    private String language = "en";
    
    public PINConstraints()
    {
        super();
    }
    
    public PINConstraints(String encryption, short minLength, short maxLength, boolean blacklistEnabled, String language)
    {
        // Goes through the setters, so values are stored exactly as given, null strings included,
        // and nothing compares minLength with maxLength.
        setEncryption(encryption);
        setMinLength(minLength);
        setMaxLength(maxLength);
        useBlacklist(blacklistEnabled);
        setLanguage(language);
    }

    public short getMinLength()
    {
        return minLength;
    }

    public void setMinLength(short minLength)
    {
        this.minLength = minLength;
    }

    public short getMaxLength()
    {
        return maxLength;
    }

    public void setMaxLength(short maxLength)
    {
        this.maxLength = maxLength;
    }

    public String getEncryption()
    {
        return encryption;
    }

    public void setEncryption(String encryption)
    {
        this.encryption = encryption;
    }

    /**
     * useBlacklist is overloaded: with no argument it reads the switch, and with a boolean it sets
     * it.
     */
    public boolean useBlacklist()
    {
        return blacklistEnabled;
    }

    public void useBlacklist(boolean blacklistEnabled)
    {
        this.blacklistEnabled = blacklistEnabled;
    }

    public String getLanguage()
    {
        return language;
    }

    public void setLanguage(String language)
    {
        this.language = language;
    }
}
