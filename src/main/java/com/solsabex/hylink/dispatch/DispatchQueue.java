/*
 * A HandlerThread that starts itself and keeps a Handler on its own looper, so posted runnables
 * run one at a time, in order, on that background thread. post, remove and clear all go through
 * that handler, and any exception they raise is logged rather than thrown.
 */
package com.solsabex.hylink.dispatch;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

public final class DispatchQueue extends HandlerThread{

	// Members
	public volatile Handler handler = null;

	// --------------------------------------------------------------------------------
	public DispatchQueue(String threadName) {
		super(threadName);
		// start must come first, because getLooper waits until the thread's looper exists before
		// the handler can be built.
		this.start();
		this.handler = new Handler(this.getLooper());
	}

	// --------------------------------------------------------------------------------
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		Log.i("DispatchQueue", "finalize");
	}

	// --------------------------------------------------------------------------------
	public final void post(long delayMs, Runnable runnable) {

		// Once the handler field is null, calls are silently ignored.
		if(this.handler == null)
			return;

		try
		{

			// A delay of zero or less posts at once; otherwise the runnable is delayed by delayMs
			// milliseconds.
			if(delayMs <= 0)
				this.handler.post(runnable);
			else
				this.handler.postDelayed(runnable, delayMs);
		}
		catch (Exception e)
		{
			Log.w("DispatchQueue", "Exception : " + e.getLocalizedMessage());
		}
	}

	// --------------------------------------------------------------------------------
	public final void remove(Runnable runnable) {

		if(this.handler == null)
			return;

		try
		{

			// Removes only pending runs of this Runnable instance; a run already executing is not
			// stopped.
			this.handler.removeCallbacks(runnable);
		}
		catch (Exception e)
		{
			Log.w("DispatchQueue", "Exception : " + e.getLocalizedMessage());
		}
	}


	// --------------------------------------------------------------------------------
	public final void clear() {
		try {
			// Passing null removes every pending runnable and message on this handler.
			handler.removeCallbacksAndMessages(null);
		}
		catch (Exception e)
		{
			Log.w("DispatchQueue", "Exception : " + e.getLocalizedMessage());
		}
	}
}
