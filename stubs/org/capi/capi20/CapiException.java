// Stand-in for the CAPI driver library (CAPI 2.0 Java binding), which no registry serves: only the
// members CapiConnection uses. See net.sourceforge.jcapi.Jcapi for the local CAPI it plays.
package org.capi.capi20;

/**
 * A CAPI failure with its CAPI info code (0 when the failure carries none).
 */
public class CapiException extends Exception {

    private final int capiCode;

    public CapiException(String message) {
        this(0, message);
    }

    public CapiException(int capiCode, String message) {
        super(message);
        this.capiCode = capiCode;
    }

    public int getCapiCode() {
        return capiCode;
    }
}
