/*
 * Callback contract delivering a success flag together with an int value.
 */
package com.solsabex.hylink.callback;

public interface IntResultListener {
    void onIntResult(boolean ok, int value);
}
