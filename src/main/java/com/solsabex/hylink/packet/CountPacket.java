/*
 * Holds at least 35 payload bytes and reads two counters, each stored low byte first in bytes 0-1
 * and 2-3.
 */
package com.solsabex.hylink.packet;

public final class CountPacket extends Packet {

    public CountPacket(byte[] data)
    {
        super(data, 35);
    }

    public final int getChargeTimes()
    {
        return toInt16(data[1], data[0]);
    }

    public final int getFullChargeTimes()
    {
        return toInt16(data[3], data[2]);
    }

}
