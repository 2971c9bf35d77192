/*
 * Reads the frame number as a string read of op 0x40; the reply carries 16 ASCII bytes padded with
 * 0.
 */
package com.solsabex.hylink.command.read;

import com.solsabex.hylink.command.Codes;
import com.solsabex.hylink.command.base.ParamCommand;

/**
 * Reads the frame number
 */
public final class ReadStringCommand extends ParamCommand {

	public ReadStringCommand(Listener listener) {
		super(Codes.FRAME_NUMBER, Codes.TEXT_LENGTH, listener);
	}

	@Override
	protected final byte getUnit() {
		return Codes.UNIT;
	}
}
