/*
 * Reads the rider's weight from op WEIGHT (0x30), the op WriteFloatCommand writes; a raw 7500000
 * reads back as 75.0.
 */
package com.solsabex.hylink.protocol.command;

import com.solsabex.hylink.command.Codes;
import com.solsabex.hylink.command.base.FloatCommand;

/**
 * Reads the rider's weight (kg)
 */
public final class GetWeightCommand extends FloatCommand {

	public GetWeightCommand(Listener listener) {
		super(Codes.WEIGHT, listener);
	}

	@Override
	protected final byte getUnit() {
		return Codes.UNIT;
	}
}
