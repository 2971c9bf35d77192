/*
 * Builds a fixed six-byte request with code -93. When the base parse accepts the reply, it hands
 * the listener a ListPacket built from that reply as a LIST event, and the parse result is
 * returned unchanged.
 */
package com.solsabex.hylink.command;

import com.solsabex.hylink.PacketType;
import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.packet.ListPacket;

public final class ListCommand extends Command {

	// ---------------------------------------------------------
	public ListCommand(Listener listener)
	{
		super(listener);
		packet = new byte[] { -1, -1, Codes.UNIT, -93, 0, 60 };
	}

	// ---------------------------------------------------------
	public final byte getCode() {
		return -93;
	}

	@Override
	public final boolean parse(byte[] response) {
		boolean result = super.parse(response);

		if(result)
		{
			notifyListener(PacketType.LIST, new ListPacket(response));
		}

		return result;
	}

}
