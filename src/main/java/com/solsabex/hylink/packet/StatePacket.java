/*
 * Decodes a state reply padded to at least 26 bytes. Readers mask bit fields, and the voltage and
 * the two unnamed values join two low bits of one byte above a full byte, giving 0 to 1023.
 */
package com.solsabex.hylink.packet;

public final class StatePacket extends Packet {

    public StatePacket(byte[] data)
    {
        super(data, 26);
    }

    private short readVoltageRaw() {
        // 0x02 above 0x0A gives 522, reported as 52.2 volts.
        return (short) toInt16(readScaleBits(), data[1]);
    }

    private byte readBoosterBits() {
        return (byte) (data[17] & 127);
    }

    private byte readPowerOffBit() {
        // Top bit of byte 17: when it is set, isPowerOn is false; the lower seven bits hold the
        // booster value.
        return (byte) ((data[17] >> 7) & 1);
    }

    private byte readScaleBits() {
        return (byte) (data[2] & 3);
    }

    public final short getRpm() {
        return (short) (data[11] & 255);
    }

    public final float getBatteryVoltage() {
        return readVoltageRaw() / 10.0f;
    }

    public final short getBooster() {
        return readBoosterBits();
    }

    public final boolean isPowerOn() {
        return readPowerOffBit() == 0;
    }

    public final short getValueA()
    {
        return (short) toInt16((byte) (data[4] & 0x3), data[3]);
    }

    public final short getValueB()
    {
        return (short) toInt16((byte)(data[6] & 0x3), data[5]);
    }

}
