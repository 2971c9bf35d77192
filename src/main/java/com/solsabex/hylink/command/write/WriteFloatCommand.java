/*
 * Writes the weight as the WEIGHT op followed by a big-endian int32 of kg × FLOAT_SCALE.
 */
package com.solsabex.hylink.command.write;

import com.solsabex.hylink.command.Codes;
import com.solsabex.hylink.command.base.PayloadCommand;

import java.nio.ByteBuffer;

/**
 * Writes the rider's weight (kg)
 */
public final class WriteFloatCommand extends PayloadCommand {

	public WriteFloatCommand(float value, Listener listener) {
		// For 82 kg: 82 × 100000 = 8200000, so the six bytes are 30 00 00 7D 1F 40.
		super(ByteBuffer.allocate(6).put((byte) Codes.WEIGHT).put((byte) (Codes.WEIGHT >> 8))
				.putInt(Math.round(value * Codes.FLOAT_SCALE)).array(), listener);
	}
}
