/*
 * Reads the driver software as a string read of op 0x41; the reply carries 16 ASCII bytes padded
 * with 0.
 */
package com.solsabex.hylink.command.read;

import com.solsabex.hylink.command.Codes;
import com.solsabex.hylink.command.base.ParamCommand;

/**
 * Reads the driver's software version
 */
public final class ReadVersionCommand extends ParamCommand {

	public ReadVersionCommand(Listener listener) {
		super(Codes.DRIVER_SW, Codes.TEXT_LENGTH, listener);
	}

	@Override
	protected final byte getUnit() {
		return Codes.UNIT;
	}
}
