/*
 * Builds a write whose payload sets the assist mode to the given level.
 */
package com.solsabex.hylink.command.setting;

import com.solsabex.hylink.command.Codes;
import com.solsabex.hylink.command.base.PayloadCommand;

/**
 * Sets the assist mode: 1 city, 2 performance
 */
public final class CityAssistCommand extends PayloadCommand {

	public CityAssistCommand(byte level, Listener listener) {
		// The payload is opLo 0x31, opHi 0x00, then the level, so n is 3; level 1 means city and 2
		// performance.
		super(new byte[] { (byte) Codes.ASSIST_MODE, (byte) (Codes.ASSIST_MODE >> 8), level }, listener);
	}
}
