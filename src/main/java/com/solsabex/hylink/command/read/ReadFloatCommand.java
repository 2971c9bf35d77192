/*
 * Reads one mode's distance as a float read under op code MODE_DISTANCE + mode, so mode 2 asks for
 * op 0x12.
 */
package com.solsabex.hylink.command.read;

import com.solsabex.hylink.command.Codes;
import com.solsabex.hylink.command.base.FloatCommand;

/**
 * Reads the distance ridden in a mode (1..3)
 */
public final class ReadFloatCommand extends FloatCommand {

	public ReadFloatCommand(int mode, Listener listener) {
		super(Codes.MODE_DISTANCE + mode, listener);
	}

	@Override
	protected final byte getUnit() {
		return Codes.UNIT;
	}
}
