/*
 * Base class for one BLE peripheral. It opens a GATT connection guarded by a 30 s connect timer,
 * then runs a serial command queue in which only the head command is written and awaited.
 * sendNextInstruction writes the head. The write acknowledgement starts a per-command timer, and
 * notifications are accumulated until a full packet arrives. Every outcome (parsed, timed out,
 * failed to write) removes the head and sends the next. Timers run on a DispatchQueue that
 * onDisconnected releases and connect recreates, and progress is broadcast locally while a
 * LocalBroadcastManager is set.
 */
package com.solsabex.hylink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.solsabex.hylink.command.base.Command;
import com.solsabex.hylink.dispatch.DispatchQueue;
import com.solsabex.hylink.parcel.InstLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 泛用裝置操作: 處理共用的程式，如指令佇列、連線、寫入、收取資料等
 */
public abstract class AbstractDevice {
    /*** 目前的 連線狀態 */
	protected int connectionState;
    /*** 與裝置進行溝通的 Queue */
	protected DispatchQueue dispatchQueue;
    /*** 對設備操作指令 Gatt 介面 */
	protected BluetoothGatt gatt;
    /*** 設備藍牙設備的寫入介面 */
	protected BluetoothGattCharacteristic characteristicWrite;
    /*** 連線階段 監聽結果 */
	protected volatile HyLink.ConnectListener connectListener;
	
	/*** 佇列中的 優先指令數量 用於排序 */
    private volatile int priorityCount;
	/*** 待送出指令列隊 */
    private List<Command> instArray;
    /*** 佇列中的 一般指令名稱 避免重複加入 */
    private Set<String> queuedInstNames;
    /*** 目前接收資料 的通訊回合 */
    private int receiveRound;
    
    /*** 設備名稱 */	  
	public String deviceName;
    /*** 設備的MAC 位址 */
	public String macAddress;
    /*** 儲存 接收藍牙資料的 Stream */
    private ByteArrayOutputStream receiveBuffer;
    /*** Log 顯示的廣播 */
    private LocalBroadcastManager logBroadcaster;

	/**
	 * Constructor, 初始化常用參數        
	 * @param address 裝置位址 MAC Address	
	 */
    protected AbstractDevice(String address) {
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        // Created here, but onDisconnected releases it and connect builds a new one before the
        // next attempt.
        dispatchQueue = new DispatchQueue("AbstractDevice");
        priorityCount = 0;
        // Synchronized wrappers, because the queue and the name set are read and changed from GATT
        // callbacks, timer tasks and callers; sendNextInstruction also holds the object lock.
        instArray = Collections.synchronizedList(new ArrayList<Command>());
        queuedInstNames = Collections.synchronizedSet(new HashSet<String>());
        receiveRound = 0;
        deviceName = "";
		macAddress = address;
		receiveBuffer = new ByteArrayOutputStream();
		logBroadcaster = null;
	}

    /** 藍牙 封包 收發管理 */
    final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        /**
         * GATT Client 連線狀態
         */
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (BuildConfig.DEBUG) Log.i("AbstractDevice", "gattCallback onConnectionStateChange");
			if (gatt == null) return;
			switch (newState) {
            /* 連線回報 */
                case BluetoothProfile.STATE_CONNECTED:
                	sendConnectLog("onConnectionStateChange : STATE_CONNECTED");
                    connectionState = BluetoothProfile.STATE_CONNECTED;
                    AbstractDevice.this.gatt = gatt;
					if (BuildConfig.DEBUG) Log.i("Connect", "CharacteristicWrite = null");
                	// Commands are refused by addPriorityInst and addNormalInst until a subclass
                	// assigns the write characteristic again.
                	characteristicWrite = null;
                /* 重新 啟動 Server 的 監聽列隊*/
                    if (dispatchQueue != null) {
                    	dispatchQueue.remove(connectTimeoutTask);
                    	dispatchQueue.post(30 * 1000, connectTimeoutTask);
                    }
				/* 連線 成功 */
					gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
					finishConnect(true);
                    return;
            /* 中斷 回報 */
                case BluetoothProfile.STATE_DISCONNECTED:
                	sendConnectLog("onConnectionStateChange : STATE_DISCONNECTED");
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
					// While a connect attempt still waits for its result, a disconnect only
					// reports that result and returns. The result is success if status is
					// GATT_SUCCESS. onDisconnected does not run on this path, so the queue and
					// DispatchQueue stay in place.
					if (AbstractDevice.this.connectListener != null) {
						if (status == BluetoothGatt.GATT_SUCCESS) {
							finishConnect(true);
						} else {
							finishConnect(false);
						}
						return;
					}
                    break;
				case BluetoothProfile.STATE_CONNECTING:
					break;
				case BluetoothProfile.STATE_DISCONNECTING:
					return;
            }
			// Reached after a disconnect with no pending connect listener. It drops every queued
			// command and releases the DispatchQueue.
			onDisconnected();
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			if (BuildConfig.DEBUG) Log.d("AbstractDevice", "onMtuChanged: " + mtu);
		}

		/**
		 *  讀取 並 回報 RssI
		 */
        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Subclasses see RSSI updates by overriding onReadRssi.
            onReadRssi(rssi);
        }

        /**
         * GATT Server 回報 藍牙資料 加總接收資料 並解析封包
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// Both data callbacks forward to the outer overridable handlers, which drive the
			// command queue.
			AbstractDevice.this.onCharacteristicChanged(characteristic);
        }

        /**
         * GATT Server 預留
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        }
        
        /**
         * GATT Server 是否收到 封包
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			AbstractDevice.this.onCharacteristicWrite(characteristic, status);
        }
	};
	
	/**
	 * 指令管理: 接收指令完成
	 * @param finishStatus 指令結束後的狀態代號
	 * @param timeInterval 指令結束後的時間差 
	 */
	private void finishInstruction(int finishStatus, long timeInterval) {
		// Acts only on the head, because sendNextInstruction writes nothing but the head; any kind
		// of completion removes index 0.
		if (instArray.size() == 0) return;
		Command inst = instArray.remove(0);
        if (inst == null) return;
		// Keeps the bookkeeping in step with the queue. priorityCount counts queued priority
		// commands, and removing a normal command's class name lets that command type be queued
		// again.
		if (inst.priority) {
			priorityCount--;
		} else {
			String name = inst.getClass().getSimpleName();
			queuedInstNames.remove(name);
		}
        // Status 0 means a response was received, 1 a timeout and 2 a failed write. A timeout
        // notifies the listener with (0, 0) and a failure with (-1, 0); a finished command is not
        // notified here.
        switch (finishStatus) {
            case 0:
                Log.i(inst.getTag(), "Removed [Finish!] : hasBeenSent = " + (inst.isSent() ? "true" : "false"));
                break;
            case 1:
                Log.i(inst.getTag(), "Removed [TimeOut] : hasBeenSent = " + (inst.isSent() ? "true" : "false") + " TimeInterval = " + timeInterval);
				inst.notifyListener(0, 0);
                break;
            case 2:
                Log.i(inst.getTag(), 
                        "Removed [Failed!] : hasBeenSent = " + (inst.isSent() ? "true" : "false"));
				inst.notifyListener(-1, 0);
                break;
        }
		// Built only while connect has set logBroadcaster, which disconnect clears. The record
		// carries the payload, the last hex, the send time, the elapsed time and the status text.
		if (logBroadcaster != null) {
			InstLog log = new InstLog(inst.getClass().getSimpleName());
			log.hex = inst.getHexPayload();
			log.lastHex = inst.lastHex;
			log.sentAt = inst.sentAt;
			log.interval = timeInterval;
			String statusString = "Undefine";
			switch (finishStatus) {
				case 0: statusString = "Finish"; break;
				case 1: statusString = "Timeout"; break;
				case 2: statusString = "FailedToSend"; break;
			}
			log.status = statusString;
			Intent broadcastIntent = new Intent("IntentInstLog");
			broadcastIntent.putExtra("InstLog", log);
			logBroadcaster.sendBroadcast(broadcastIntent);
		}
	}

	/**
	 * 連線管理: 建立 GATT 連線，失敗時結束連線程序
	 */
	void connectGatt(Context context, BluetoothDevice device) {
		sendConnectLog("BluetoothDevice connectGatt...");
		gatt = device.connectGatt(context, false, new HyenaGattCallback(this)); // kept so that a time-out's disconnect cancels it
		// A null gatt ends the attempt as failed, and finishConnect(false) then runs disconnect.
		if (gatt == null) {
			finishConnect(false);
		}
	}

	/**
	 * 指令管理: 取消 TimeOut 檢查 
	 * @param byTimeout 是否因為 Timeout 而取消
	 */
	private void cancelTimeoutMonitor(boolean byTimeout) {
		Log.i("AbstractDevice", "cancel TimeoutMonitor : " + (byTimeout ? "Timeout" : "Cancel"));
		// Removing the posted task and nulling the field together keeps at most one command timer
		// alive; byTimeout only changes the log text.
		if (timeoutTask != null) {
			if (dispatchQueue != null) dispatchQueue.remove(timeoutTask);
			timeoutTask = null;
		}
	}

	/**
	 * 指令管理: 取消 Connect TimeOut 檢查
	 */
	private void cancelConnectTimeoutMonitor() {
		// A second call does nothing because the field is nulled.
		if (connectTimeoutTask != null) {
			if (dispatchQueue != null) dispatchQueue.remove(connectTimeoutTask);
			connectTimeoutTask = null;
			Log.i("Connect", "Cancel Connecting Timeout Monitor");
		}
	}

	/**
	 * The queue advances only through this method, which is called after every enqueue and every
	 * completion; it writes the head only if the head has not been written yet.
	 */
	private synchronized void sendNextInstruction() {
		if (instArray.size() == 0) {
			Log.i("AbstractDevice", "sendInst (SKIP) Count = 0");
			return;
		}
		Command inst = instArray.get(0);
		// A head already in flight is left alone unless more than 500 ms have passed since sentAt.
		// For example, sentAt 1000 and now 1600 gives 600 > 500, so the head is timed out here and
		// the next command goes out.
		if (inst.isSent()) { // 確認指令狀態
			long timeInterval = (System.currentTimeMillis() - inst.sentAt);
			Log.i("AbstractDevice", "sendInst hasBeenSent (SKIP)  timeInterval = " + timeInterval + " MS");
			if (timeInterval > 500) onInstTimeout(inst);
			return;
		}
		// A newly written command starts a new reply. The round counter and buffer are reset
		// before the write so earlier fragments are not joined to it.
		receiveRound = 0;
		receiveBuffer.reset();
		Log.i("AbstractDevice", (Looper.myLooper() == Looper.getMainLooper()) ? "Send Inst - Main Looper" : "Send Inst - NOT Main Looper");
        // 寫入到 gatt server，並寫入 gatt callback
        if (!inst.sendAll(gatt, characteristicWrite)) {
			// A failed write removes the head with status 2 and re-enters this method, so
			// unwritable commands are drained one by one until one is written or the queue is
			// empty.
			onInstFailedToSend();
		}
	}

	/** 目前指令的 Timeout 監聽計時器 */
	private Runnable timeoutTask;

	private void startTimeoutMonitor(final Command command) {
        // Only one command timer exists at a time. A leftover timer is cancelled before the new
        // one is posted with the command's own getTimeout delay.
        if(timeoutTask == null) {
			Log.i("AbstractDevice", "start TimeoutMonitor");
		} else {
			Log.i("AbstractDevice", "start TimeoutMonitor, but...!?");
			cancelTimeoutMonitor(false);
        }
        timeoutTask = new Runnable() {
        	@Override
			public void run() {
				onInstTimeout(command);
			}
		};
		// After onDisconnected has released the DispatchQueue, no timer is posted.
		if (dispatchQueue != null) dispatchQueue.post(command.getTimeout(), timeoutTask);
	}
	
	/**
	 * 指令管理: 無法順利 啟動發送指令程序
	 */
	private void onInstFailedToSend() {
		Log.i("AbstractDevice", "didInstFailedToSend");
		finishInstruction(2, 0);
		sendNextInstruction();
	}

	protected void disconnect() {
		Log.i("Connect", "disconnect Device > " + deviceName);
		// Clearing the write characteristic and the pending listener makes later commands and
		// connect results be ignored. The queue itself is cleared only in onDisconnected.
		characteristicWrite = null;
		connectListener = null;
		cancelConnectTimeoutMonitor();
		if (gatt != null) {
			sendConnectLog("BluetoothGatt disconnect");
			gatt.disconnect();
			gatt = null;
		}
		// Cleared last so the disconnect message above is still broadcast.
		logBroadcaster = null;
	}

	/**
     * 連線管理: RssI 更新時
     * @param rssi 更新的訊號強度值
     */
	protected void onReadRssi(int rssi) {
        Log.i("AbstractDevice", "onReadRssi: " + String.valueOf(rssi));
	}

	/**
	 * GATT Server 回報 藍牙資料 加總接收資料 並解析封包
	 */
	protected void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		// Notifications that arrive with nothing queued are dropped.
		if (instArray.size() == 0) {
			Log.i("AbstractDevice", "onCharacteristicChanged: mInstArray is zero");
			return;
		}
		// Any notification stops the current timer; each path below that keeps waiting restarts it
		// through startTimeoutMonitor.
		cancelTimeoutMonitor(false);
		byte[] dataValue = characteristic.getValue();
		Command inst = instArray.get(0);
		// If the head has not been written, the data belongs to an earlier command that a timeout
		// already removed, so it is discarded.
		if (inst == null || !inst.isSent()) {
			Log.i("AbstractDevice", "收到 可能是之前timeout指令的資料，Count = " + dataValue.length);
			Log.i("AbstractDevice", "     資料內容：" + Command.toHex(dataValue));
			return;
		}
		String tag = inst.getTag();
		if (receiveRound == 0 && !inst.matchesCode(dataValue)) {
			// 只有在第一通訊回合檢查 OPC Code
			Log.i(tag, " OPC 有問題! 這次的資料忽略");
			// A mismatching first fragment is ignored without advancing receiveRound. The timer is
			// restarted so the command still times out if the right reply never comes.
			startTimeoutMonitor(inst);
			return;
		}
		receiveRound++;
		try {
			receiveBuffer.write(dataValue);
		} catch (IOException e) { e.printStackTrace(); }
		byte[] receiveData = receiveBuffer.toByteArray();
		// The expected length is taken from the bytes gathered so far. For example, if it reports
		// 40 and each notification carries 20 bytes, round 1 holds 20 < 40 and rearms the timer,
		// and round 2 holds 40 and completes.
		int standardPacketSize = Command.getPacketLength(receiveData);
		if (receiveBuffer.size() >= standardPacketSize) {
			long timeInterval = (System.currentTimeMillis() - inst.sentAt);
			Log.i(tag, "Receive Round = " + receiveRound + "  Total Count = " + receiveBuffer.size() + "  TimeInterval = " + timeInterval);
			// A parse failure is only logged; the command still finishes with status 0 and the
			// queue moves on.
			boolean success = inst.parse(receiveData);
			if (!success) { Log.i(tag, "Data 有問題! 或是指令 配對有誤!"); }
			finishInstruction(0, timeInterval);
			sendNextInstruction();
		} else {
			Log.i(tag, "Receive Round = " + receiveRound + "  Total Count = " + receiveBuffer.size());
			startTimeoutMonitor(inst);
		}
	}

	/**
	 * GATT Server 是否收到 封包
	 */
	protected void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
		if (instArray.size() == 0) {
			Log.w("AbstractDevice", "onCharacteristicWrite : mInstArray is Empty!!");
			return;
		}
		Command inst = instArray.get(0);
		byte[] bytes = characteristic.getValue();
		// The per-command timer starts at the write acknowledgement, not when sendAll was called.
		// A non-success status or a null value ends the command with status 2 and sends the next.
		if (bytes != null && status == BluetoothGatt.GATT_SUCCESS) {
			Log.i("AbstractDevice", inst.getTag() + " onCharacteristicWrite status = " + status + "   value length = " + bytes.length);
			startTimeoutMonitor(inst);
		} else {
			Log.i("AbstractDevice", inst.getTag() + " onCharacteristicWrite status = " + status);
			onInstFailedToSend();
		}
	}

	/**
	 * 指令管理: 指令逾時
	 */
	final void onInstTimeout(Command command) {
		// Runs from the posted timer or from the 500 ms check in sendNextInstruction. Elapsed time
		// is measured from the command's sentAt.
		cancelTimeoutMonitor(true);
		finishInstruction(1, System.currentTimeMillis() - command.sentAt);
		sendNextInstruction();
	}

	/**
     * 連線管理: 中斷 之後的動作
     */
	protected void onDisconnected() {
		sendConnectLog("onDisconnected");
		// Drops every queued command without notifying it and resets priorityCount.
		// queuedInstNames is left as is until the next successful connect clears it.
		instArray.clear();
		priorityCount = 0;
		Log.i("Connect", "onDisconnected : Clear all Instructions");
        Log.i("AbstractDevice", "releaseDispatchQueue");
		// The DispatchQueue is cleared, quit and dropped here; connect creates a new one for the
		// next attempt.
		if (dispatchQueue != null) {
			dispatchQueue.clear();
			dispatchQueue.quit();
			dispatchQueue = null;
		}
	}

    /**
     * Session 啟動時的 連線程序 設定指令列隊 及監聽器
     * @param context 呼叫的Context，用於 BluetoothAdapter 的初始化
     * @param listener 連線結果的回呼
     * @return 是否連線程序成功啟動
     */
	final protected boolean connect(Context context, HyLink.ConnectListener listener) {
		// Returns false without side effects when an argument is missing, when a connect timer is
		// pending (an attempt is in progress), or when the state is not DISCONNECTED.
		if (macAddress == null || context == null || listener == null) return false;
		String message = null;
		if (connectTimeoutTask != null) {
			message = "connect Device > " + deviceName + " 連線中 - SKIP";
		} else if (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
            message = "connect Device > 不在斷線狀態 - SKIP";
    	} else {
			BluetoothAdapter adapter = (context == null) ? BluetoothAdapter.getDefaultAdapter() : ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            BluetoothDevice device = null;
            // getRemoteDevice throws IllegalArgumentException for a malformed MAC address; this is
            // logged and the method returns false.
            try {
				device = adapter.getRemoteDevice(macAddress);
            } catch (IllegalArgumentException e) {
                Log.w("Connect", "getRemoteDevice Failed : " + e.getLocalizedMessage());
            }
			if (device != null) {
				Log.i("Connect", "connect Bluetooth Device > " + device.getName());
				connectListener = listener;
				if (dispatchQueue == null) dispatchQueue = new DispatchQueue("AbstractDevice"); // released by onDisconnected
				// The 30 s connect timer nulls its own field first, so cancelConnectTimeoutMonitor
				// inside finishConnect has nothing left to remove, and then fails the attempt.
				connectTimeoutTask = new Runnable() {
					@Override
					public void run() { AbstractDevice.this.connectTimeoutTask = null; finishConnect(false);}
				};
				if (dispatchQueue != null) dispatchQueue.post(30 * 1000, connectTimeoutTask);
                logBroadcaster = LocalBroadcastManager.getInstance(context);
                // connectGatt runs 700 ms later on the DispatchQueue. logBroadcaster is set first,
                // so the connect messages are broadcast.
                dispatchQueue.post(700, new ConnectRunnable(this, context, device));
                return true;
			} else {
				message = "connect get Device failed! : " + deviceName;
			}
		}
		Log.i("Connect", message);
        return false;
    }

	/**
	 * Subclasses can override this to hook the result; the default passes reason 0.
	 */
	protected void finishConnect(boolean isSuccess) { finishConnectCompletion(isSuccess, 0);}

	protected final void finishConnectCompletion(boolean isSuccess, int reason) {
		String strLog = "finishConnectCompletion : " + (isSuccess ? "Success" : "Failed!");
		Log.i("Connect", strLog);
		sendConnectLog(strLog);
		cancelConnectTimeoutMonitor(); // 回報狀態則停止 timeout機制
		if (connectListener != null) {
			// The listener is taken and cleared before it is called, so each attempt reports at
			// most once, even if a timeout and a GATT callback both finish it.
			final HyLink.ConnectListener listener = connectListener;
			connectListener = null;
			// 回傳連線結果
			if (Looper.myLooper() == Looper.getMainLooper()) {
				listener.onConnectResult(isSuccess);
			} else {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() { listener.onConnectResult(isSuccess); }
				});
			}
		}
		// On success the duplicate-name set and the shared Command.counter restart for the new
		// session. On failure disconnect releases gatt, the listener and the broadcaster.
		if (isSuccess) {
			queuedInstNames.clear();
			Command.counter = 0;
		} else {
			disconnect();
		}
	}

	final void sendConnectLog(String message) {
		// Sends a timestamped message only while logBroadcaster is set, which is from connect
		// until disconnect.
		if (logBroadcaster != null) {
			// 回報最新連結狀態
			Intent intent = new Intent("IntentConnectLog");
			intent.putExtra("ExtLong", System.currentTimeMillis());
			intent.putExtra("ExtString", message);
			logBroadcaster.sendBroadcast(intent);
		}
	}

	/** 連線中的 Timeout 監聽計時器 */
	private Runnable connectTimeoutTask;

	/**
     * 指令管理: 加入 優先指令 到佇列中
     * @param instCommand 指令內容
     */
	final protected void addPriorityInst(Command instCommand) {
		// Commands are dropped while there is no write characteristic, which is before a subclass
		// sets it or after a new connection or disconnect has cleared it.
		if (characteristicWrite == null) {
			Log.i("AbstractDevice", "addPriorityInst > mCharacteristicWrite is null");
			return;
		}
		instCommand.priority = true;
		int head = (instArray.size() > 0 && instArray.get(0).priority) ? 1 : 0; // a priority head is counted too
		// Inserts after the head and after queued priority commands, before normal ones, and never
		// in front of the head. For example, [P(head), P, N, N] with priorityCount 2 gives head 1
		// and index 1 + min(1, 3) = 2; an empty queue gives 1 + min(0, -1) = 0.
		int index = 1 + Math.min(priorityCount - head, instArray.size() - 1);
		instArray.add(index, instCommand);
		priorityCount++;
		sendNextInstruction();
	}

    /**
     * 指令管理: 加入 一般指令 到佇列中
     * @param instCommand 指令內容
     */
	final protected void addNormalInst(Command instCommand) {
		if (characteristicWrite == null) {
			Log.i("AbstractDevice", "addNormalInst > mCharacteristicWrite is null");
			return;
		}
		String name = instCommand.getClass().getSimpleName();
		// A command whose class is already queued is dropped silently, so repeated requests of one
		// type do not pile up. finishInstruction frees the name.
		if (!queuedInstNames.contains(name)) {
			if (instArray.add(instCommand)) queuedInstNames.add(name);
		}
		// Runs even when the command was dropped; it writes only if the head is not already in
		// flight.
		sendNextInstruction();
	}

	@Override
	protected void finalize() {
		Log.i("AbstractDevice", "finalize");
	}

	/**
	 * Carries the device, context and BluetoothDevice so connect can defer connectGatt on the
	 * DispatchQueue.
	 */
	private static final class ConnectRunnable implements Runnable {

	    private AbstractDevice device;
	    private BluetoothDevice bluetoothDevice;
	    private Context context;

	    ConnectRunnable(AbstractDevice d, Context c, BluetoothDevice b) {
	        this.device = d;
	        this.bluetoothDevice = b;
	        this.context = c;
	    }

	    public final void run() {
	        device.connectGatt(context, bluetoothDevice);
	    }
	}
}
