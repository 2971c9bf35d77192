/*
 * Base for request frames: subclasses fill packet, and sendAll writes it to a GATT characteristic
 * in chunks of at most 20 bytes. Replies go through parse, which checks the code, length and
 * checksum bytes and reports a failure as event 1 before subclasses add their own events. Listener
 * events always reach the listener on the main looper, either called directly or posted through a
 * Handler. A static counter numbers each command for its log tag.
 */
package com.solsabex.hylink.command.base;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Locale;

public abstract class Command {

	public interface Listener {
		void onEvent(int messageId, Object data);
	}

	/**
	 * Read once into a local in notifyListener, so the null check and the call see the same
	 * listener.
	 */
	private volatile Listener listener;
	/**
	 * Holds a single zero byte until a subclass constructor replaces it; PayloadCommand keeps it
	 * when its payload is empty.
	 */
	protected byte[] packet = { 0 };

	/**
	 * Taken from counter at construction; getTag pads it to eight digits.
	 */
	public long sequence = 0;
	/**
	 * Stays 0 until sendAll has every chunk accepted; isSent tests it against 0.
	 */
	public long sentAt = 0;
	public String lastHex = "";
	public boolean priority = false;

	/**
	 * Next sequence number; each constructor takes the current value and then increments it.
	 */
	public static volatile long counter = 0;

	// ---------------------------------------------------------
	protected Command(Listener listener)
	{
		this.listener = listener;
		this.sequence = counter;
		counter ++;
	}

	// ---------------------------------------------------------
	protected static byte checksum(byte[] data, int len)
	{
		// Adds the first len bytes with byte wraparound, adds one and inverts all bits: bytes 1,
		// 2, 3 sum to 6, plus one is 7, and ~7 is -8 (0xF8).
		byte cs = 0;

		// If len exceeds the array, the result is 0 and no byte is read.
		if (data.length < len)
			return cs;

		for (int i = 0; i < len; i++)
			cs += data[i];
		cs++;
		return (byte)~cs;
	}

	// ---------------------------------------------------------
	protected static String toAscii(byte[] data, int offset, int len) {
		StringBuilder sb = new StringBuilder();
		// Keeps only byte values 32 to 127, so the string can be shorter than len; reading past
		// the array end throws.
		for (int i = 0; i < len; i++) {
			byte b = data[offset + i];
			int v = b & 255;
			if (v >= 32 && v <= 127) {
				sb.append((char) b);
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------
	private boolean writeChunk(byte[] data, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		// Uses acknowledged writes; a refusal from setValue or writeCharacteristic returns false,
		// which stops sendAll.
		characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

		boolean result = false;
		if (characteristic.setValue(data))
			result = gatt.writeCharacteristic(characteristic);

		if (result)
			Log.i(getTag(), "Send OK");
		else
			Log.w(getTag(), "Send Failed!");

		return result;
	}

	// ---------------------------------------------------------
	static byte[] toLittleEndian(short s) {
		// Low byte first: 500 (0x01F4) becomes F4 01.
		ByteBuffer bb = ByteBuffer.allocate(2);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		bb.putShort(s);
		return bb.array();
	}

	// ---------------------------------------------------------
	static int readInt32(byte[] response, int offset) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// Most significant byte first: 00 00 01 02 gives 258.
			value += (response[offset + i] & 255) << (3 - i) * 8;
		}

		return value;
	}

	// ---------------------------------------------------------
	public final void notifyListener(final int messageId, final Object data)
	{
		// A null listener makes the call a no-op.
		Listener l = this.listener;

		// Call callback...
		if(l != null)
		{
			// Are we on the main thread...
			if(Looper.myLooper() == Looper.getMainLooper())
			{
				l.onEvent(messageId, data);
			}
			else
			{
				// Post the call to the main thread...
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new ListenerRunnable(l, messageId, data));
			}
		}
	}

	// ---------------------------------------------------------
	public final boolean sendAll(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		boolean result = true;

		// Nothing is sent when either Bluetooth object is null.
		if (gatt == null || characteristic == null) {
			Log.i(getTag(), "send > gatt or characteristic = null");
			return false;
		}

		// A local copy keeps the frame fixed for the whole loop even if packet is reassigned.
		byte[] pkt = packet;

		int i = 0;
		int l = pkt.length;
		while (i < l && result)
		{
			// Each chunk ends 20 bytes later or at the frame end: a 26-byte frame goes as bytes
			// 0-19, then 20-25.
			int e = i + 20;
			if (e >= l)
				e = l;

			byte[] dst = Arrays.copyOfRange(pkt, i, e);
			// Waits 100 ms before each chunk after the first, blocking the caller; an interrupt is
			// logged and sending continues.
			if (i > 0) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			}

			result = writeChunk(dst, gatt, characteristic);
			i = e;
		}

		// The first refused chunk ends the loop, so sentAt is set only when all chunks were
		// accepted.
		if (result)
			sentAt = System.currentTimeMillis();

		return result;
	}

	// --------------------------------------------
	protected abstract byte getCode();

	// --------------------------------------------
	public boolean parse(byte[] response) {

		boolean ok = false;
		// A valid reply has at least six bytes, byte 3 equal to getCode(), a last byte matching
		// the checksum of all earlier bytes, and byte 4 equal to its length minus six.
		if (response.length >= 6) {
			if (response[3] == getCode()) {
				// A 9-byte reply needs 3 in byte 4; since byte 4 is signed, only lengths 6 to 133
				// can pass.
				ok = response[response.length - 1] == checksum(response, response.length - 1) && response.length - 6 == response[4];
			}
		}

		// Updated for every reply, valid or not.
		this.lastHex = toHex(response);

		// Failure is reported as event 1 with null data.
		if(!ok)
			notifyListener(1, null);

		return ok;
	}

	// --------------------------------------------
	public final boolean matchesCode(byte[] response) {
		// Needs at least five bytes and checks only the code byte; length and checksum are left to
		// parse.
		return response.length > 4 && response[3] == getCode();
	}

	// --------------------------------------------
	public long getTimeout() {
		return 250;
	}

	// --------------------------------------------
	public final String getHexPayload(){
		return toHex(this.packet);
	}

	// --------------------------------------------
	public final boolean isSent(){
		return this.sentAt > 0;
	}

	// --------------------------------------------
	public final String getTag() {
		// Sequence 42 gives "00000042 StateCommand"; a negative sequence leaves only the class
		// name.
		return this.sequence >= 0 ? String.format(Locale.US, "%08d %s", this.sequence, this.getClass().getSimpleName()) : this.getClass().getSimpleName();
	}

	// ---------------------------------------------------------------------------
	public static int getPacketLength(byte[] data) {
		// Length byte plus six header and checksum bytes: a length byte of 3 gives 9; five or
		// fewer bytes give 0.
		if(data.length > 5)
			return data[4] + 6;

		return 0;
	}

	// ---------------------------------------------------------------------------
	public static String toHex(byte[] data)
	{
		// Each byte becomes two uppercase hex digits and a space, so {-1, 10} gives "FF 0A ".
		String str = "";
		for(int i = 0; i < data.length; i++)
			str += String.format("%02X ", data[i]);

		return str;
	}
}
