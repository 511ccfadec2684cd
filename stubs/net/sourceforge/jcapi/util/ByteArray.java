// Stand-in for the CAPI driver library (JCAPI), which no registry serves: only the members
// CapiConnection uses.
package net.sourceforge.jcapi.util;

public final class ByteArray {

    private ByteArray() {
    }

    /** Copies all of src into dst, starting at dstOffset. */
    public static void copyBytes(byte[] src, byte[] dst, int dstOffset) {
        System.arraycopy(src, 0, dst, dstOffset, src.length);
    }

    /** Returns length bytes of src, starting at offset. */
    public static byte[] getBytes(byte[] src, int offset, int length) {
        byte[] b = new byte[length];
        System.arraycopy(src, offset, b, 0, length);
        return b;
    }
}
