package com.solsabex.hylink.command.write;

import com.solsabex.hylink.command.Codes;
import com.solsabex.hylink.command.base.ParamCommand;

/**
 * Reads the bike's CIK (HyDeviceInfo.requestCik; CikFetchListener takes the string)
 */
public final class WriteNameCommand extends ParamCommand {

	public WriteNameCommand(Listener listener) {
		super(Codes.CIK, Codes.CIK_LENGTH, listener);
	}

	@Override
	protected final byte getUnit() {
		return Codes.UNIT;
	}
}
