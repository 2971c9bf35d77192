/*
 * Fetches device version text, per-mode ride distance and time, and charge counts, and pushes each
 * one to a ProfileView as a key and a formatted string. handleStage maps a stage name to a group
 * of requests. Each request reads the current DeviceHolder.device and asks for one value through
 * its operationQueue, infoUpdater or requests object. Every completion callback first checks
 * viewRef, which detach clears along with context, so callbacks that arrive after detach stop
 * without touching the view or rescheduling. A failed response reposts the same request method on
 * a Handler, which reads the device again and issues a fresh request.
 */
package com.solsabex.dynamo.presenter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.solsabex.dynamo.DeviceHolder;
import com.solsabex.dynamo.DynamoApplication;
import com.solsabex.dynamo.R;
import com.solsabex.dynamo.profile.ProfileView;
import com.solsabex.dynamo.utils.AppUtils;
import com.solsabex.hylink.HyDevice;

import java.lang.ref.WeakReference;

// Each request retries every 500 ms until it succeeds or the presenter is detached.
public final class ProfilePresenter implements ProfileContract {

    /**
     * Application context, used only to look up the km and mi unit strings for distances; detach
     * sets it to null.
     */
    Context context = null;
    /**
     * Weak, so the presenter does not keep the view alive; every callback treats this field being
     * null, not its referent, as the sign that detach ran.
     */
    WeakReference<ProfileView> viewRef = null;

    public ProfilePresenter(ProfileView profileView) {
        viewRef = new WeakReference<>(profileView);
        context = DynamoApplication.getAppContext();
    }

    @Override
    public final void detach() {
        // Clearing viewRef is what stops pending callbacks and retry chains: each callback returns
        // at its null check, before it can reach the reschedule branch.
        viewRef = null;
        context = null;
    }

    @Override
    public final void handleStage(String stageStr) {
        // valueOf is case-sensitive: it throws IllegalArgumentException for any name that is not a
        // StageKey constant, such as "system", and NullPointerException for null.
        StageKey stage = StageKey.valueOf(stageStr);
        // None matches no case, so it issues no requests.
        switch (stage) {
            case System:
                // Each request has its own callback and retry chain, and none uses another's
                // result.
                requestFrameNo();
                requestDriverSw();
                requestDriverHw();
                requestBatterySw();
                requestBatteryHw();
                break;
            case Riding:
                requestCityDistance();
                requestCityTime();
                requestPerformanceDistance();
                requestPerformanceTime();
                requestOffDistance();
                requestOffTime();
                break;
            case Energy:
                requestChargeRecord();
                break;
        }
    }

    final void requestFrameNo() {
        // The device is read again on every call, including each retry, so if the holder has been
        // cleared, the chain ends here without rescheduling.
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        // The callback receives a success flag and the text to show; the text is used only when
        // the flag is true.
        device.operationQueue.requestFrameNumber((its, text) -> {
            // Null here means detach ran; returning before the else branch keeps a detached
            // presenter from rescheduling.
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: FrameNo " + its);
            if (its) {
                // If the view was garbage-collected without detach, a successful result is
                // dropped, but a failure still reschedules because the else branch does not check
                // the view.
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    // The key is the enum constant's name, so the view receives the string
                    // "FrameNo".
                    profileView.setVersionInfo(VersionKey.FrameNo.name(), text);
                }
            } else {
                // new Handler() binds to the Looper of the thread running this callback, so that
                // thread must have a Looper or the constructor throws; the retry then runs on that
                // thread 500 ms later.
                new Handler().postDelayed(this::requestFrameNo, 500);
            }
        });
    }

    final void requestDriverSw() {
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        device.operationQueue.requestDriverSoftwareVersion((its, text) -> {
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: DriverSW " + its);
            if (its) {
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    profileView.setVersionInfo(VersionKey.DriverSW.name(), text);
                }
            } else {
                new Handler().postDelayed(this::requestDriverSw, 500);
            }
        });
    }

    final void requestDriverHw() {
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        // Driver hardware comes from infoUpdater.requestModel rather than the operation queue; the
        // model text it returns is shown under the DriverHW key.
        device.infoUpdater.requestModel((its, text) -> {
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: DriverHW " + its);
            if (its) {
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    profileView.setVersionInfo(VersionKey.DriverHW.name(), text);
                }
            } else {
                new Handler().postDelayed(this::requestDriverHw, 500);
            }
        });
    }

    final void requestBatterySw() {
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        // Battery versions, and the charge counts below, go through device.requests instead of
        // operationQueue.
        device.requests.requestBatterySoftwareVersion((its, text) -> {
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: BatterySW " + its);
            if (its) {
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    profileView.setVersionInfo(VersionKey.BatterySW.name(), text);
                }
            } else {
                new Handler().postDelayed(this::requestBatterySw, 500);
            }
        });
    }

    final void requestBatteryHw() {
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        device.requests.requestBatteryHardwareVersion((its, text) -> {
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: BatteryHW " + its);
            if (its) {
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    profileView.setVersionInfo(VersionKey.BatteryHW.name(), text);
                }
            } else {
                new Handler().postDelayed(this::requestBatteryHw, 500);
            }
        });
    }

    final void requestCityDistance() {
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        // Mode argument 1 supplies the figures shown under the City keys; arguments 2 and 3 in the
        // later methods feed the Performance and Off keys.
        device.operationQueue.readModeDistance(1, (its, value) -> {
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: City(Mode2) Distance " + its);
            if (its) {
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    String text;
                    // The value is treated as kilometres. For metric it is formatted directly with
                    // the km string; otherwise kmToMiles converts it first and the mi string is
                    // used. For example, a value of 10 in metric becomes formatOneDecimal(10), a
                    // space, then the km text.
                    if (AppUtils.isMetricUnits()) {
                        // context is read only after the viewRef check, and detach clears both, so
                        // a callback that starts after detach never reaches this line.
                        text = String.format("%s %s",
                                AppUtils.formatOneDecimal(value), context.getString(R.string.km));
                    } else {
                        text = String.format("%s %s",
                                AppUtils.formatOneDecimal(AppUtils.kmToMiles(value)), context.getString(R.string.mi));
                    }
                    profileView.setTripInfo(TripStatKey.CityDistance.name(), text);
                }
            } else {
                new Handler().postDelayed(this::requestCityDistance, 500);
            }
        });
    }

    final void requestCityTime() {
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        // Times go to formatElapsedTime with no unit branch; only distances depend on the metric
        // setting.
        device.operationQueue.readModeTime(1, (its, value) -> {
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: City(Mode2) Time " + its);
            if (its) {
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    String text = AppUtils.formatElapsedTime(value);
                    profileView.setTripInfo(TripStatKey.CityTime.name(), text);
                }
            } else {
                new Handler().postDelayed(this::requestCityTime, 500);
            }
        });
    }

    final void requestPerformanceDistance() {
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        // Same formatting as requestCityDistance, with mode argument 2 and the PerformanceDistance
        // key.
        device.operationQueue.readModeDistance(2, (its, value) -> {
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: Performance(Mode1) Distance " + its);
            if (its) {
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    String text;
                    if (AppUtils.isMetricUnits()) {
                        text = String.format("%s %s",
                                AppUtils.formatOneDecimal(value), context.getString(R.string.km));
                    } else {
                        text = String.format("%s %s",
                                AppUtils.formatOneDecimal(AppUtils.kmToMiles(value)), context.getString(R.string.mi));
                    }
                    profileView.setTripInfo(TripStatKey.PerformanceDistance.name(), text);
                }
            } else {
                new Handler().postDelayed(this::requestPerformanceDistance, 500);
            }
        });
    }

    final void requestPerformanceTime() {
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        // Mode argument 2 here matches requestPerformanceDistance, so both Performance keys read
        // the same mode.
        device.operationQueue.readModeTime(2, (its, value) -> {
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: Performance(Mode1) Time " + its);
            if (its) {
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    String text = AppUtils.formatElapsedTime(value);
                    profileView.setTripInfo(TripStatKey.PerformanceTime.name(), text);
                }
            } else {
                new Handler().postDelayed(this::requestPerformanceTime, 500);
            }
        });
    }

    final void requestOffDistance() {
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        // Mode argument 3 feeds the Off keys, with the same km or mi formatting as the other
        // distances.
        device.operationQueue.readModeDistance(3, (its, value) -> {
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: Off(Mode3) Distance " + its);
            if (its) {
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    String text;
                    if (AppUtils.isMetricUnits()) {
                        text = String.format("%s %s",
                                AppUtils.formatOneDecimal(value), context.getString(R.string.km));
                    } else {
                        text = String.format("%s %s",
                                AppUtils.formatOneDecimal(AppUtils.kmToMiles(value)), context.getString(R.string.mi));
                    }
                    profileView.setTripInfo(TripStatKey.OffDistance.name(), text);
                }
            } else {
                new Handler().postDelayed(this::requestOffDistance, 500);
            }
        });
    }

    final void requestOffTime() {
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        // Uses the same mode argument 3 as requestOffDistance.
        device.operationQueue.readModeTime(3, (its, value) -> {
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: Off(Mode3) Time " + its);
            if (its) {
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    String text = AppUtils.formatElapsedTime(value);
                    profileView.setTripInfo(TripStatKey.OffTime.name(), text);
                }
            } else {
                new Handler().postDelayed(this::requestOffTime, 500);
            }
        });
    }

    final void requestChargeRecord() {
        HyDevice device = DeviceHolder.device;
        if (null == device) {
            return;
        }
        // One successful response fills both charge keys, each converted from the info getters
        // with String.valueOf.
        device.requests.requestChargeCounts((its, info) -> {
            if (null == viewRef) {
                return;
            }

            Log.d("ProfilePresenter", "completion: GetRecord " + its);
            if (its) {
                ProfileView profileView = viewRef.get();
                if (null != profileView) {
                    profileView.setChargeInfo(ChargeRecordKey.ChargeTimes.name(), String.valueOf(info.getChargeTimes()));
                    profileView.setChargeInfo(ChargeRecordKey.FullChargeTimes.name(), String.valueOf(info.getFullChargeTimes()));
                }
            } else {
                // A failure retries the whole record, so neither charge key is set until a single
                // response succeeds.
                new Handler().postDelayed(this::requestChargeRecord, 500);
            }
        });
    }

    /**
     * The constant names are the strings handleStage accepts.
     */
    public enum StageKey {
        None,
        System,
        Riding,
        Energy,
    }

    /**
     * The constant names are the keys passed to setVersionInfo.
     */
    public enum VersionKey {
        FrameNo,
        ConsoleSW,
        DriverSW,
        DriverHW,
        BatterySW,
        BatteryHW
    }

    /**
     * The constant names are the keys passed to setTripInfo.
     */
    public enum TripStatKey {
        PerformanceDistance,
        PerformanceTime,
        CityDistance,
        CityTime,
        OffDistance,
        OffTime,
    }

    /**
     * The constant names are the keys passed to setChargeInfo.
     */
    public enum ChargeRecordKey {
        ChargeTimes,
        FullChargeTimes
    }
}
