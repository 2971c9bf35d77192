package com.solsabex.hylink.command;

/**
 * The codes of the commands in command.read, command.write, command.query, command.setting and
 * protocol.command, kept in this one place; the bike answers the same ones.
 *
 * Reads on FloatCommand, IntCommand and ParamCommand (BaseCommand) send
 *   FF FF UNIT 'A' 03 opLo opHi paramType checksum
 * and the reply echoes bytes 5..7 and carries its data from byte 8:
 *   FF FF UNIT 'A' len opLo opHi paramType data... checksum      (len = data length + 3)
 * float and int: 4 data bytes, a big-endian int32; a float goes as value x FLOAT_SCALE.
 * string (ParamCommand): paramType is the string's length, the data that many ASCII bytes
 * (padded with 0). A mode read (mode 1..3) adds the mode to the op code: MODE_DISTANCE + mode.
 *
 * Writes on PayloadCommand send
 *   FF FF 22 '@' len F4 01 n opLo opHi value... checksum           (n = payload length)
 * and the bike acknowledges with FF FF 22 '@' 00 checksum.
 *
 * Queries with a code of their own (like SensorCommand) send FF FF UNIT code 00 checksum; the
 * reply is FF FF UNIT code len data... checksum, the packet's data from byte 5.
 * checksum = ~(sum of all bytes before it + 1).
 */
public final class Codes {

    /** byte 2 of a read: the unit asked */
    public static final byte UNIT = 33;

    /** FloatCommand reads round(raw / 10^4) / 10, so a float travels as value x 100000 */
    public static final int FLOAT_SCALE = 100000;

    /** op codes (bytes 5, 6) */
    public static final int MODE_DISTANCE = 0x10; // float km, + mode (1..3)
    public static final int MODE_TIME = 0x20;     // int, + mode (1..3)
    public static final int WEIGHT = 0x30;        // float kg: read, and write payload
    public static final int ASSIST_MODE = 0x31;   // write payload: one byte, 1 city or 2 performance
    public static final int FRAME_NUMBER = 0x40;  // string
    public static final int DRIVER_SW = 0x41;     // string
    public static final int MODEL = 0x42;         // string: driver hardware
    public static final int CIK = 0x43;           // string: the bike's Exosite CIK

    /** string lengths (param type of a string read) */
    public static final byte TEXT_LENGTH = 16;
    public static final byte CIK_LENGTH = 40;

    /** query codes (byte 3) */
    public static final byte VERSION = (byte) 0x85;       // battery versions: VersionPacket
    public static final byte CHARGE_COUNT = (byte) 0x87;  // charge counts: CountPacket
}
