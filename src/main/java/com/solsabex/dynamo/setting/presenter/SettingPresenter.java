/*
 * Connects the settings screen to the device held in DeviceHolder. It reads the assist mode,
 * device name and rider weight, and writes the name, mode and weight. It listens to the shared
 * HyLink instance between attach and detach, and attach replays the device's current info as a
 * sensor packet so the mode can show before a new packet arrives. Each write, and the weight read,
 * calls itself again after 500 ms when it fails. The view is held weakly, and release nulls the
 * view, link and context, so attach and detach must come before release.
 */
package com.solsabex.dynamo.setting.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.solsabex.dynamo.DeviceHolder;
import com.solsabex.dynamo.DynamoApplication;
import com.solsabex.dynamo.setting.view.SettingView;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.hylink.HyDevice;
import com.solsabex.hylink.HyDeviceInfo;
import com.solsabex.hylink.HyLink;
import com.solsabex.hylink.PacketType;
import com.solsabex.hylink.PublicFloatAdapter;
import com.solsabex.hylink.callback.BoolResultListener;
import com.solsabex.hylink.callback.FloatResultListener;
import com.solsabex.hylink.packet.Packet;
import com.solsabex.hylink.packet.SensorPacket;
import com.solsabex.hylink.protocol.command.GetWeightCommand;

import java.lang.ref.WeakReference;

public final class SettingPresenter implements SettingContract, HyLink.HyLinkListener {

  private Context context;

  private HyLink link;

  /**
   * Weak, so the presenter does not keep the screen alive; release sets it to null, which
   * onDataReceived and loadDeviceName check.
   */
  WeakReference<SettingView> viewRef = null;

  /**
   * Set once a mode has reached the view, after which further sensor packets are ignored; only the
   * constructor resets it.
   */
  private boolean modeShown;

  @Override public void onRssiRead(int rssi) {

  }

  @Override public void onDisconnected() {

  }

  @Override public void onRssiChanged(HyDevice device, int rssi) {

  }

  /**
   * Only sensor packets while no mode is shown get through; a mode other than 1, 2 or 3 leaves
   * modeShown false, so the next packet is tried again.
   */
  @Override public void onDataReceived(int type, Packet packet) {
    if (viewRef == null) {
      return;
    }
    if (!modeShown && type == PacketType.SENSOR) {
      // The cast relies on SENSOR-typed packets being SensorPacket instances, including the
      // device.info passed in by attach.
      SensorPacket sensorPacket = (SensorPacket) packet;
      if (sensorPacket == null) {
        return;
      }

      int mode = sensorPacket.getAssistMode();
      Log.d("SettingPresenter", "hyLinkDidReceived: " + mode);
      final SettingView view = viewRef.get();
      if (view == null) {
        return;
      }

      switch (mode) {
        case 1:
        case 2:
          view.showSettingMode(mode);
          modeShown = true;
          break;
        case 3:
          // Mode 3 is switched to performance mode and shown as mode 2
          setPerformance();
          view.showSettingMode(2);
          modeShown = true;
          break;
      }
    }
  }

  public SettingPresenter(SettingView view) {
    viewRef = new WeakReference<>(view);

    this.context = DynamoApplication.getAppContext();
    link = HyLink.getInstance(this.context);

    modeShown = false;
  }

  @Override public void attach() {
    link.addListener(this);
    HyDevice device = DeviceHolder.device;
    if (device == null) {
      return;
    }
    // Feeds the last known device info through the normal packet path, so the current mode shows
    // as soon as the screen attaches.
    onDataReceived(PacketType.SENSOR, device.info);
  }

  @Override public void detach() {
    link.removeListener(this);
  }

  @Override public void release() {
    viewRef = null;
    link = null;
    context = null;
  }

  @Override public void loadDeviceName() {
    HyDevice device = DeviceHolder.device;
    if (device == null) {
      return;
    }

    if (viewRef == null) {
      return;
    }
    viewRef.get().showDeviceName(device.deviceName);
  }

  @Override public void setDeviceName(final String newName) {
    HyDevice device = DeviceHolder.device;
    if (device == null) {
      return;
    }

    device.changeName(newName);
  }

  @Override public void setCity() {
    HyDevice device = DeviceHolder.device;
    if (device == null) {
      return;
    }

    // Byte 1 selects city assist, the same value that onDataReceived shows as mode 1; on failure
    // the Handler binds to the calling thread's looper and retries after 500 ms.
    device.setCityAssistMode((byte) 1, new BoolResultListener() {
      @Override public void onBoolResult(boolean success) {
        if (success) {
          Log.d("SettingPresenter", "completion: Set City :" + success);
        } else {
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              setCity();
            }
          }, 500);
        }
      }
    });
  }

  @Override public void setPerformance() {
    HyDevice device = DeviceHolder.device;
    if (device == null) {
      return;
    }

    // Byte 2 selects performance, matching mode 2 in onDataReceived, which also calls this to turn
    // mode 3 into mode 2.
    device.setCityAssistMode((byte) 2, new BoolResultListener() {
      @Override public void onBoolResult(boolean success) {
        if (success) {
          Log.d("SettingPresenter", "completion: Set Performance :" + success);
        } else {
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              setPerformance();
            }
          }, 500);
        }
      }
    });
  }

  @Override public void setWeight(final float weight) {
    Log.d("SettingPresenter", "setWeight: " + weight);
    HyDevice device = DeviceHolder.device;
    if (device == null) {
      return;
    }

    // The final weight is captured so each delayed retry resends the same value until the write
    // succeeds.
    device.infoUpdater.writeWeight(weight, new BoolResultListener() {
      @Override public void onBoolResult(boolean success) {
        if (success) {
          Log.d("SettingPresenter", "setWeight: true");
        } else {
          Log.d("SettingPresenter", "setWeight: false");
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              setWeight(weight);
            }
          }, 500);
        }
      }
    });
  }

  @Override public void loadWeight() {
    HyDevice device = DeviceHolder.device;
    if (device == null) {
      return;
    }

    HyDeviceInfo infoUpdater = device.infoUpdater;
    // The device returns the weight in kilograms; it is turned into pounds only when imperial
    // units are selected, then formatted as a whole number.
    PublicFloatAdapter
        listener = new PublicFloatAdapter(new FloatResultListener() {
      @Override public void onFloatResult(boolean success, final float value) {
        if (viewRef == null) {
          return;
        }
        if (success) {
          SettingView view = viewRef.get();
          Log.d("SettingPresenter", "getWeight: " + value);
          if (view != null) {
            view.showWeight(
                AppUtils.formatWholeNumber(AppUtils.isMetricUnits() ? value : AppUtils.kgToLb(value)));
          }
        } else {
          new Handler().postDelayed(new Runnable() {
            @Override public void run() {
              loadWeight();
            }
          }, 500);
        }
      }
    });
    // The read is asynchronous; the result arrives through the adapter-wrapped listener, and a
    // failed read reissues the whole command after 500 ms.
    infoUpdater.dispatch(new GetWeightCommand(listener));
  }
}
