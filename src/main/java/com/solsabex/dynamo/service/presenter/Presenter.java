/*
 * Lifecycle contract: start and stop bracket listening, and destroy releases held references.
 */
package com.solsabex.dynamo.service.presenter;

public interface Presenter {

    void start();
    void stop();

    void destroy();
}
