package com.solsabex.hylink;

/**
 * Packet types that HyLinkListener.onDataReceived reports: the event ids of SensorPacket,
 * StatePacket and ListPacket
 */
public final class PacketType {
    public static final int INFO = 5, SETTINGS = 6, STATUS = 7, SENSOR = INFO, LIST = STATUS;
}
