/*
 * Reads four bytes at offset 8 of a valid reply and reports them scaled as event 3. A reply that
 * is too short returns false.
 */
package com.solsabex.hylink.command.base;

public abstract class FloatCommand extends BaseCommand {

	// ---------------------------------------------------------
	protected FloatCommand(int opCode, Listener listener)
	{
		super(opCode, (byte)4, listener);

	}

	@Override
	public final boolean parse(byte[] response) {
		if(super.parse(response))
		{
			int offset = packet.length - 1;
			if (response.length > offset + 4) {
				int raw = readInt32(response, offset);
				// Raw 123456 times 1e-4 is 12.3456, which rounds to 12, and times 0.1 gives 1.2.
				float formatted = (float)(Math.round(raw * 1.0E-4d) * 0.1d);
				notifyListener(3, formatted);
				return true;
			}
		}

		return false;
	}
}
