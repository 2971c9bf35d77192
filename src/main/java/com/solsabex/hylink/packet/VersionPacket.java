/*
 * Formats two versions as hex major and two-digit hex minor: bytes 0x01 and 0x0A give "1.0A".
 */
package com.solsabex.hylink.packet;

public final class VersionPacket extends Packet {

    public VersionPacket(byte[] data)
    {
        super(data, 11);
    }

    public final String getHardwareVersion()
    {
        return String.format("%X.%02X", data[6], data[5]);
    }

    public final String getSoftwareVersion()
    {
        return String.format("%X.%02X", data[9], data[7]);
    }
}
