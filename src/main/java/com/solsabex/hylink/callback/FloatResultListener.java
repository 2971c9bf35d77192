/*
 * Callback contract delivering a success flag together with a float value.
 */
package com.solsabex.hylink.callback;

public interface FloatResultListener {
    void onFloatResult(boolean ok, float value);
}
