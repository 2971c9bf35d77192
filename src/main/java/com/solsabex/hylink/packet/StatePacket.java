package com.solsabex.hylink.packet;

public final class StatePacket extends Packet {

    public StatePacket(byte[] data)
    {
        super(data, 26);
    }

    private short readVoltageRaw() {
        return (short) toInt16(readScaleBits(), data[1]);
    }

    private byte readLevelBits() {
        return (byte) (data[17] & 127);
    }

    private byte readChargeBit() {
        return (byte) ((data[17] >> 7) & 1);
    }

    private byte readScaleBits() {
        return (byte) (data[2] & 3);
    }

    public final short getCount() {
        return (short) (data[11] & 255);
    }

    public final float getBatteryVoltage() {
        return readVoltageRaw() / 10.0f;
    }

    public final short getStatus() {
        return (short) readLevelBits();
    }

    public final boolean isFull() {
        return readChargeBit() == 0;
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
