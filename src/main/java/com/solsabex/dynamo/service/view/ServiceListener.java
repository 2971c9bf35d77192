/*
 * Callback through which the presenter hands the view its latest error flag and codes.
 */
package com.solsabex.dynamo.service.view;

import java.util.Vector;

public interface ServiceListener {

    void onCheckResult(boolean isError, Vector<Integer> errorCodes);
}
