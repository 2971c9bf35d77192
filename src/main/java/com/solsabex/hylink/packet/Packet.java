/*
 * Base for reply decoders: data holds the bytes between the five-byte header and the trailing
 * checksum.
 */
package com.solsabex.hylink.packet;

public abstract class Packet {
    protected byte[] data = null;

    Packet(byte[] src, int dataLen)
    {
        if (src.length < 6)
            return;

        // A 12-byte reply gives 6 payload bytes; with minimum 8, data is 8 bytes with the last two
        // zero.
        int len = src.length - 5 - 1;
        if(dataLen - len > 0)
            data = new byte[dataLen];
        else
            data = new byte[len];

        System.arraycopy(src, 5, data, 0, len);
    }

    protected static int toInt16(byte h, byte l) {
        return ((h & 0xFF) << 8) + (l & 0xFF);
    }

    protected static int toInt24(byte u, byte m, byte l) {
        return ((u & 0xFF) << 16) + ((m & 255) << 8) + (l & 255);
    }
}
