/*
 * Builds a frame that carries a name string as UTF-8 bytes: a five-byte header whose code byte
 * comes from getCode, seven fixed bytes, the name, and a checksum over everything before it. It
 * uses a listener that ignores every event.
 */
package com.solsabex.hylink.command;

import com.solsabex.hylink.command.base.Command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class NameCommand extends Command {

	// ---------------------------------------------------------
	public NameCommand(String name) {
		super(new NoopListener());

		byte[] chars = null;
		int length = 0;
		try {
			chars = name.getBytes("UTF-8");
			length = chars.length;
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
		}

		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// The length byte counts the seven fixed bytes plus the name, so a 4-byte name gives 11
		// and a 17-byte frame.
		byte[] response = { -1, -1, Codes.UNIT, getCode(), (byte) (length + 7), 65, 84, 43, 78, 65, 77, 69 };
		try {
			outputStream.write(response);
			outputStream.write(chars);
			byte[] dst = outputStream.toByteArray();
			byte c = checksum(dst, dst.length);
			outputStream.write(new byte[]{c});
			this.packet = outputStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------
	public final byte getCode() {
		return 'L';
	}
}
