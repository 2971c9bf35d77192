package com.solsabex.hylink.packet;

public final class SensorPacket extends Packet {

    public SensorPacket(byte[] data)
    {
        super(data, 27);
    }

    private byte readMode() {
        return (byte) (data[2] & 15);
    }

    private byte readLevel() {
        return (byte) (data[4] & 127);
    }

    private byte readFlag() {
        return (byte) (data[7] & 1);
    }

    private byte readScale() {
        return (byte) (data[9] & 3);
    }

    private short readShortA() {
        return (short) toInt16(readScale(), data[8]);
    }

    private short readTempRaw() {
        return (short) toInt16(data[13], data[12]);
    }

    private short readHumidRaw() {
        return (short) toInt16(data[17], data[16]);
    }

    private int readPressureRaw() {
        return  toInt24(data[20], data[19], data[18]);
    }

    private int readVoltageRaw() {
        return toInt24(data[23], data[22], data[21]);
    }

    private int readCurrentRaw() {
        return toInt24(data[26], data[25], data[24]);
    }

    public final int getModeId() {
        return readMode();
    }

    public final short getLevelPercent() {
        return (short) readLevel();
    }

    public final short getLevelSteps() {
        return (short) ((readLevel() + 9) / 10);
    }

    public final boolean isFlagSet() {
        return readFlag() > 0;
    }

    public final float getVoltage() {
        return readVoltageRaw() / 10.0f;
    }

    public final float getCurrent() {
        return readCurrentRaw() / 10.0f;
    }

    public final float getTemperature() {
        return readTempRaw() / 10.0f;
    }

    public final float getHumidity() {
        return readShortA() / 10.0f;
    }

    public final float getPressure() {
        return readHumidRaw() / 10.0f;
    }

    public final int getEnergy() {
        return readPressureRaw();
    }

    public final int getDeviceId() {
        return (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
    }

    public final int getSerial() {
        return (data[14] & 0xFF) | ((data[15] & 0xFF) << 8);
    }

    public final byte getFlagBit() {
        return (byte) ((data[3] >> 3) & 1);
    }

}
