package com.solsabex.dynamo.setting.presenter;

/**
 * What the settings screen asks of its presenter
 */
public interface SettingContract {

  void attach();

  void detach();

  void release();

  void loadDeviceName();

  void setDeviceName(String newName);

  void setCity();

  void setPerformance();

  void setWeight(float weight);

  void loadWeight();
}
