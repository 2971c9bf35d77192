/*
 * Turns a valid reply into text from offset 8 through toAscii and reports it as event 4.
 */
package com.solsabex.hylink.command.base;

public abstract class ParamCommand extends BaseCommand {

	// ---------------------------------------------------------
	protected ParamCommand(int opCode, byte paramType, Listener listener)
	{
		super(opCode, paramType, listener);
	}

	@Override
	public final boolean parse(byte[] response) {

		boolean ok = super.parse(response);
		if(ok)
		{
			// packet[7] is the paramType given to the constructor, used here as the text length.
			int length = packet[7];

			int offset = packet.length - 1;
			if (response.length > offset + 4) {

				String data = toAscii(response, offset, length);
				notifyListener(4, data);
			}
			else {
				// A valid reply shorter than 13 bytes becomes a failure without any event.
				ok = false;
			}
		}

		return ok;
	}
}
