package com.solsabex.hylink.command.base;

public abstract class BaseCommand extends Command {

	public BaseCommand(int opCode, byte paramType, Listener listener)
	{
		super(listener);
		byte[] cp = toLittleEndian((short)opCode);
		byte[] response = { -1, -1, getOpCode(), 65, 3, cp[0], cp[1], paramType, 0 };
		response[8] = checksum(response, 8);
		this.packet = response;
	}

	@Override
	protected final byte getCode() {
	    // Never change this value.
		return 'A';
	}

	protected abstract byte getOpCode();
};
