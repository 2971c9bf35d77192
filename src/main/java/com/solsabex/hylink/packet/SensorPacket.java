/*
 * Decodes a sensor reply whose payload is padded to at least 27 bytes. Private readers mask bit
 * fields or join bytes. The public getters divide distances, range and speeds by 10, while mode,
 * battery, trip time and the record values are returned as read.
 */
package com.solsabex.hylink.packet;

public final class SensorPacket extends Packet {

    public SensorPacket(byte[] data)
    {
        super(data, 27);
    }

    private byte readMode() {
        // Low four bits of byte 2, so 0 to 15.
        return (byte) (data[2] & 15);
    }

    private byte readBatteryLevel() {
        // Masking with 127 drops the top bit, giving 0 to 127.
        return (byte) (data[4] & 127);
    }

    private byte readChargingBit() {
        return (byte) (data[7] & 1);
    }

    private byte readAverageSpeedHighBits() {
        // Two bits only, so the joined speed is at most 1023.
        return (byte) (data[9] & 3);
    }

    private short readAverageSpeedRaw() {
        // 0x01 above 0x2C gives 300, which getAverageSpeed reports as 30.0.
        return (short) toInt16(readAverageSpeedHighBits(), data[8]);
    }

    private short readRangeRaw() {
        // The short cast turns values above 32767 negative: bytes FF FF read as -1.
        return (short) toInt16(data[13], data[12]);
    }

    private short readTripMaxSpeedRaw() {
        return (short) toInt16(data[17], data[16]);
    }

    private int readTripTimeRaw() {
        // Byte 20 is the most significant: 01 00 00 gives 65536.
        return  toInt24(data[20], data[19], data[18]);
    }

    private int readTripDistanceRaw() {
        return toInt24(data[23], data[22], data[21]);
    }

    private int readOdoRaw() {
        return toInt24(data[26], data[25], data[24]);
    }

    public final int getAssistMode() {
        return readMode();
    }

    public final short getBatteryPercent() {
        return readBatteryLevel();
    }

    public final short getBatteryLevelIn10() {
        // Rounds up to tens: 0 gives 0, 1 to 10 give 1, 95 gives 10 and 127 gives 13.
        return (short) ((readBatteryLevel() + 9) / 10);
    }

    public final boolean isCharging() {
        return readChargingBit() > 0;
    }

    public final float getTripDistance() {
        // Raw 12345 gives 1234.5.
        return readTripDistanceRaw() / 10.0f;
    }

    public final float getOdo() {
        return readOdoRaw() / 10.0f;
    }

    public final float getRange() {
        return readRangeRaw() / 10.0f;
    }

    public final float getAverageSpeed() {
        return readAverageSpeedRaw() / 10.0f;
    }

    public final float getTripMaxSpeed() {
        return readTripMaxSpeedRaw() / 10.0f;
    }

    public final int getTripTime() {
        // Returned unscaled, unlike the distance and speed getters.
        return readTripTimeRaw();
    }

    public final int getSpeedRecord() {
        // Byte 0 is low and byte 1 high, the same order the toInt16 readers use.
        return (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
    }

    public final int getRangeRecord() {
        return (data[14] & 0xFF) | ((data[15] & 0xFF) << 8);
    }

    public final byte getLightBit() {
        // The shift of a negative byte is masked to one bit, so the result is 0 or 1.
        return (byte) ((data[3] >> 3) & 1);
    }

}
