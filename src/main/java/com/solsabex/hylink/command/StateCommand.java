/*
 * Builds a six-byte state request addressed to unit 33 or 34, closed by a computed checksum, and
 * on a valid reply publishes a StatePacket as a SETTINGS event. The remembered unit and the
 * alternation flag are static, so every instance shares them.
 */
package com.solsabex.hylink.command;

import com.solsabex.hylink.PacketType;
import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.packet.StatePacket;

public final class StateCommand extends Command {

	private byte unit = 34;
	private static byte lastUnit = 0;
	private static boolean alternate = true;

	//---------------------------------------------------------------------------
	public StateCommand(Listener listener)
	{
		super(listener);

		// Commands whose sequence is below 3 clear the shared unit memory and restart alternation
		// at 34.
		if(this.sequence < 3)
		{
			lastUnit = 0;
			alternate = true;
		}

		// Reuse the unit that got a valid reply, else alternate between 34 and 33
		switch (lastUnit)
		{
			case 33:
			case 34:
				unit = lastUnit;
				break;

			default:
				this.unit = alternate ? (byte)34 : (byte)33;
				alternate = !alternate;
				break;
		}

		this.packet = new byte[] { -1, -1, this.unit, -95, 0, 0 };
		int checksumIndex = this.packet.length - 1;
		this.packet[checksumIndex] = checksum(this.packet, checksumIndex);
	}

	// ---------------------------------------------------------
	public final byte getCode() {
		return -95;
	}

	@Override
	public final boolean parse(byte[] response) {
		boolean result = super.parse(response);

		if(result)
		{
			// Only the first successful reply fixes the unit; later successes never overwrite it.
			if(lastUnit == 0)
				lastUnit = unit;

			notifyListener(PacketType.SETTINGS, new StatePacket(response));
		}

		return result;
	}

}
