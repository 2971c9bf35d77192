/*
 * Callback contract delivering a success flag together with a string value.
 */
package com.solsabex.hylink.callback;

public interface StringResultListener {
    void onStringResult(boolean ok, String value);
}
