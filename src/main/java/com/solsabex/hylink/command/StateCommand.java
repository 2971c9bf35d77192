package com.solsabex.hylink.command;

import com.solsabex.hylink.PacketType;
import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.packet.StatePacket;

public final class StateCommand extends Command {

	private byte state = 34;
	private static byte lastState = 0;
	private static boolean alternate = true;

	//---------------------------------------------------------------------------
	public StateCommand(Listener listener)
	{
		super(listener);

		if(this.sequence < 3)
		{
			lastState = 0;
			alternate = true;
		}

		// Reuse the state that got a valid reply, else alternate between 34 and 33
		switch (lastState)
		{
			case 33:
			case 34:
				state = lastState;
				break;

			default:
				this.state = alternate ? (byte)34 : (byte)33;
				alternate = !alternate;
				break;
		}

		this.packet = new byte[] { -1, -1, this.state, -95, 0, 0 };
		int ce = this.packet.length - 1;
		this.packet[ce] = checksum(this.packet, ce);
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
			if(lastState == 0)
				lastState = state;

			notifyListener(PacketType.SETTINGS, new StatePacket(response));
		}

		return result;
	}

}
