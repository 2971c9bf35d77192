/*
 * Builds the six-byte VERSION query; when the base parse accepts a reply, it reports a
 * VersionPacket built from that reply to the listener as state 8.
 */
package com.solsabex.hylink.command.query;

import com.solsabex.hylink.command.Codes;
import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.packet.VersionPacket;

/**
 * Asks for the battery's hardware and software versions
 */
public final class CallbackCommand extends Command {

	public CallbackCommand(Listener listener) {
		super(listener);
		this.packet = new byte[] { -1, -1, Codes.UNIT, getCode(), 0, 0 };
		// Byte 5 holds the checksum of bytes 0..4: for FF FF 21 85 00 that is ~(676 + 1) cut to a
		// byte, 0x5A.
		this.packet[5] = checksum(this.packet, 5);
	}

	public final byte getCode() {
		return Codes.VERSION;
	}

	@Override
	public final boolean parse(byte[] response) {
		boolean result = super.parse(response);
		if (result) {
			notifyListener(8, new VersionPacket(response));
		}
		return result;
	}
}
