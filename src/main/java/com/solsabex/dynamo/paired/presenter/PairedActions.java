package com.solsabex.dynamo.paired.presenter;

import com.solsabex.hylink.HyDevice;

/**
 * Provide actions for paired
 */
public interface PairedActions {
	/**
	 * Register this presenter as a HyLink listener
	 */
	void register();

	/**
	 * Scan nearby devices to pair
     */
	void startScan();

	/**
	 * Connect to selected device and notify the result.
	 * @param device the device to connect
     */
	void connectDevice(HyDevice device);

	/**
	 * Stop scanning for devices
     */
	void stopScan();

	/**
	 * Unpair device
	 * @param device a paired device
     */
	void unpairDevice(HyDevice device);

	/**
	 * Remove this presenter from the HyLink listeners
     */
	void unregister();

	/**
	 * Release the held HyLink and context references
     */
	void release();
}
