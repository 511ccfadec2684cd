// Stand-in for the CAPI driver library (JCAPI), which no registry serves: only the members
// CapiConnection uses. A CAPI message: its type (command * 256 + subcommand), its message number
// and its named parameters.
package net.sourceforge.jcapi;

import java.util.HashMap;
import java.util.Map;

public final class JcapiMessage {

    private final int type;
    private final int messageID;
    private final Map<String, Object> values = new HashMap<String, Object>();
    private byte[] b3Data;

    JcapiMessage(int type, int messageID) {
        this.type = type;
        this.messageID = messageID;
    }

    public int getType() {
        return type;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setDwordValue(String name, int value) {
        values.put(name, value);
    }

    public void setWordValue(String name, int value) {
        values.put(name, (short) value);
    }

    /** A parameter that was never set is 0, as in a CAPI message. */
    public short getWordValue(String name) {
        Number n = (Number) values.get(name);
        return n == null ? 0 : n.shortValue();
    }

    public void setStructValue(String name, byte[] value) {
        values.put(name, value);
    }

    public byte[] getStructValue(String name) {
        return (byte[]) values.get(name);
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public Object getValue(String name) {
        return values.get(name);
    }

    public void setB3Data(byte[] data) {
        b3Data = data;
    }

    public byte[] getB3Data() {
        return b3Data;
    }
}
