/*
 * Presenter contract: a stage name starts loading data, and detach ends the presenter's link to
 * its view.
 */
package com.solsabex.dynamo.presenter;

public interface ProfileContract {
    void handleStage(String stage);

    void detach();
}
