/*
 * Calls the presenter makes to show name, formatted weight and assist mode.
 */
package com.solsabex.dynamo.setting.view;

public interface SettingView {

  void showDeviceName(String name);

  void showWeight(String formattedWeight);

  void showSettingMode(int mode);
}
