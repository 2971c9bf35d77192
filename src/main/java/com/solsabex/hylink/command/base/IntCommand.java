/*
 * Reports four bytes at offset 8 of a valid reply as a big-endian int in event 2. A too-short
 * valid reply still returns true, with no event.
 */
package com.solsabex.hylink.command.base;

public abstract class IntCommand extends BaseCommand {

	public IntCommand(int opCode, Listener listener)
	{
		super(opCode, (byte)4, listener);
	}

	@Override
	public final boolean parse(byte[] response)
	{
		boolean result = super.parse(response);
		if (result) {
			int offset = this.packet.length - 1;
			if (response.length > offset + 4) {
				int data = readInt32(response, offset);
				notifyListener(2, data);
			}
		}

		return result;
	}
}
