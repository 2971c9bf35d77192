/*
 * Reads one mode's riding time as a big-endian int read under op MODE_TIME + mode, so mode 3 asks
 * for op 0x23.
 */
package com.solsabex.hylink.command.read;

import com.solsabex.hylink.command.Codes;
import com.solsabex.hylink.command.base.IntCommand;

/**
 * Reads the time ridden in a mode (1..3)
 */
public final class ReadIntCommand extends IntCommand {

	public ReadIntCommand(int mode, Listener listener) {
		super(Codes.MODE_TIME + mode, listener);
	}

	@Override
	protected final byte getUnit() {
		return Codes.UNIT;
	}
}
