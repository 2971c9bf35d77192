/*
 * Lifecycle contract for a presenter, called as start, then stop, then release.
 */
package com.solsabex.dynamo.dashboard;

public interface Presenter {

    void start();

    void stop();

    void release();

}
