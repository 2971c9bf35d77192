/*
 * Receives display strings as key and value pairs, split into version, trip and charge sections.
 */
package com.solsabex.dynamo.profile;

public interface ProfileView {
    void setVersionInfo(String key, String value);
    void setTripInfo(String key, String value);
    void setChargeInfo(String key, String value);
}
