/*
 * Stand-in for the host GUID library (com.syrerio.srm.guid): this host's 16-byte GUID.
 */
package com.syrerio.srm.guid;

public class GuidO {

    private final byte[] bytes;

    GuidO(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * The GUID as 32 lower-case hex digits, with no separators.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            buf.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
            buf.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return buf.toString();
    }
}
