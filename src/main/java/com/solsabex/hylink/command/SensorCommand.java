/*
 * Builds a fixed six-byte request with code -125. When the base parse accepts the reply, it
 * publishes a SensorPacket decoded from that reply to the listener as a SENSOR event and returns
 * the parse result unchanged.
 */
package com.solsabex.hylink.command;

import com.solsabex.hylink.PacketType;
import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.packet.SensorPacket;

public final class SensorCommand extends Command {

	// ---------------------------------------------------------
	public SensorCommand(Listener listener)
	{
		super(listener);
		this.packet = new byte[] { -1, -1, Codes.UNIT, -125, 0, 92 };
	}

	// ---------------------------------------------------------
	public final byte getCode() {
		return -125;
	}

	@Override
	public final boolean parse(byte[] response){

		boolean result = super.parse(response);

		if(result)
		{
			notifyListener(PacketType.SENSOR, new SensorPacket(response));
		}

		return result;
	}

}
