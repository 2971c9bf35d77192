/*
 * Builds a nine-byte frame: code 'A', length byte 3, the opcode low byte first, a parameter type
 * byte and a checksum. The unit byte comes from the subclass.
 */
package com.solsabex.hylink.command.base;

public abstract class BaseCommand extends Command {

	public BaseCommand(int opCode, byte paramType, Listener listener)
	{
		super(listener);
		byte[] opBytes = toLittleEndian((short)opCode);
		byte[] frame = { -1, -1, getUnit(), 65, 3, opBytes[0], opBytes[1], paramType, 0 };
		frame[8] = checksum(frame, 8);
		this.packet = frame;
	}

	@Override
	protected final byte getCode() {
	    // Never change this value.
		return 'A';
	}

	protected abstract byte getUnit();
};
