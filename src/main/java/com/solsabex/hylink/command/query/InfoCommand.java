/*
 * Builds the six-byte CHARGE_COUNT query; when the base parse accepts a reply, it reports a
 * CountPacket built from that reply to the listener as state 10.
 */
package com.solsabex.hylink.command.query;

import com.solsabex.hylink.command.Codes;
import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.packet.CountPacket;

/**
 * Asks for the battery's charge counts
 */
public final class InfoCommand extends Command {

	public InfoCommand(Listener listener) {
		super(listener);
		this.packet = new byte[] { -1, -1, Codes.UNIT, getCode(), 0, 0 };
		// For FF FF 21 87 00 the checksum in byte 5 is ~(678 + 1) cut to a byte, 0x58.
		this.packet[5] = checksum(this.packet, 5);
	}

	public final byte getCode() {
		return Codes.CHARGE_COUNT;
	}

	@Override
	public final boolean parse(byte[] response) {
		boolean result = super.parse(response);
		if (result) {
			notifyListener(10, new CountPacket(response));
		}
		return result;
	}
}
