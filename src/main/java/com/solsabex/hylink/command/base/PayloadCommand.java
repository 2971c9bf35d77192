/*
 * Wraps a payload in a frame: unit 34, code '@', a length byte of payload length plus three, 500
 * low byte first, the payload length, the payload and a checksum. Valid replies also fire event 2.
 */
package com.solsabex.hylink.command.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public abstract class PayloadCommand extends Command {

	public PayloadCommand(byte[] payload, Listener listener)
	{
		super(listener);
		// A null or empty payload leaves the one-byte default packet in place.
		if(payload == null || payload.length <= 0)
			return;

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// For a 3-byte payload the length byte is 6 and the frame is 12 bytes.
		byte[] response = { -1, -1, 34, getCode(), (byte) (payload.length + 3), 0, 0, (byte) payload.length };
		byte[] header = toLittleEndian((short) 500);
		response[5] = header[0];
		response[6] = header[1];

		try
		{
			outputStream.write(response);
			outputStream.write(payload);
			byte[] dst = outputStream.toByteArray();
			outputStream.write(new byte[]{ checksum(dst, dst.length) });
			this.packet = outputStream.toByteArray();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected final byte getCode()
	{
        // Never change this value.
		return '@';
    }

	// An acknowledged write reports 2
	@Override
	public boolean parse(byte[] response) {
		boolean ok = super.parse(response);
		if (ok)
			notifyListener(2, null);
		return ok;
	}
}
