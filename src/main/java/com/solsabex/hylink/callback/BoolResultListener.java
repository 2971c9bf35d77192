/*
 * Callback contract that delivers one boolean outcome through onBoolResult.
 */
package com.solsabex.hylink.callback;

public interface BoolResultListener {
    void onBoolResult(boolean ok);
}
