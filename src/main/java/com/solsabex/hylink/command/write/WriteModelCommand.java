package com.solsabex.hylink.command.write;

import com.solsabex.hylink.command.Codes;
import com.solsabex.hylink.command.base.ParamCommand;

/**
 * Reads the model, the driver's hardware (HyDeviceInfo.requestModel; ModelCallback takes the
 * string)
 */
public final class WriteModelCommand extends ParamCommand {

	public WriteModelCommand(Listener listener) {
		super(Codes.MODEL, Codes.TEXT_LENGTH, listener);
	}

	@Override
	protected final byte getUnit() {
		return Codes.UNIT;
	}
}
