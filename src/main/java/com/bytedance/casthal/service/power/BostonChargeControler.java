/*
 * Regulates charging through two battery sysfs nodes: input_suspend (0 charges, 1 suspends) and
 * constant_charge_current_max. It follows a mode and a threshold percent read from global
 * settings. Phone battery broadcasts, changes to those settings, Boston charge broadcasts and the
 * vuart connect call all end up in updateProcessData, which uses the last known battery level.
 * While the vuart is connected it applies normal or threshold-based charging; otherwise it only
 * restores normal charging when it finds the nodes left limited. Reads run on the caller's thread
 * while writes are queued on a private HandlerThread, so a read right after setValue may still
 * return the old value.
 */
package com.bytedance.casthal.service.power;

import android.casthal.CasthalManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.util.Slog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BostonChargeControler {
    private static final String        TAG = BostonChargeControler.class.getSimpleName();
    private static final String        UNKNOWN = "unknown";

    /**
     * Checked once per instance: debug logs appear only if the tag's log level is set to DEBUG.
     */
    private final boolean TEST_DEBUG = Log.isLoggable(TAG, Log.DEBUG);

    /**
     * Read once when the class loads and set to "unknown" if the property is unset. In that case
     * chargeNormalFunction matches neither device branch and leaves the current cap unchanged.
     */
    private static final String BOARD  = getString("ro.product.board");
    private static final String DEVICE = getString("ro.product.device");

    /**
     * The current cap is written as a decimal string: 0 for none, 50000 for trickle, and a
     * device-specific value for normal charging.
     */
    private final String VUART_CHARGE_CONTROL = "/sys/class/power_supply/battery/constant_charge_current_max";
    private final String HEALTHINFO_BATTERY_CHARGE_CONTROL  = "/sys/class/power_supply/battery/input_suspend";
    private final String HEALTHINFO_BATTERY_CHARGE_VALUE    = "0";
    private final String HEALTHINFO_BATTERY_NO_CHARGE_VALUE = "1";
    private final String VALUE_NO_CHARGE        = "0";
    private final String VALUE_MIN_CHARGE        = "50000";
    private final String VALUE_NORMAL_CHARGE_DARWIN  = "10000000";
    private final String VALUE_NORMAL_CHARGE_DELTA = "3900000";
    /**
     * Settings keys hold the mode and the custom threshold percent. Mode 1 always charges and mode
     * 2 uses the threshold. Any other value, including 3, makes the connected path write nothing.
     */
    private static final String  CHARGE_UP_PHONE_MODE   = "charge_up_phone_mode";
    private static final String  CHARGE_UP_MAX_POWER    = "charge_up_max_power";

    private final int CHARGE_ALWAYS_MODE        = 0x01;
    private final int CHARGE_CUSTOMIZE_MODE     = 0x02;
    private final int CHARGE_COMPREHENSIVE_MODE = 0x03;
    /**
     * Below this phone level, normal charging is forced whatever the mode or connection state.
     */
    private final int  USER_SET_MIN_VALUE   = 20;

    private Context mContext;

    private Handler mWriteHandler;
    private Handler mSettingHandler;
    private SettingsObserver mSettingsObserver;
    private HandlerThread mHandlerThread;

    private CasthalManager mCasthalManager;

    /**
     * Kept so settings changes and connect events can re-run the decision without a new broadcast.
     * It is 0 until the first battery broadcast, and the under-20 rule turns 0 into normal
     * charging.
     */
    private volatile int mLastBatteryLevel;
    private AtomicBoolean mVuartConnectedState = new AtomicBoolean(false);

    /**
     * Set once custom mode charges below the threshold, so the 5-point band above it trickles
     * instead of stopping. It is cleared on each vuart connect.
     */
    private boolean mBostonHasCharged = false;
    private volatile int mUsrChoseChargeMode = CHARGE_ALWAYS_MODE;
    private volatile boolean mBostonChargerConnected = false;
    private volatile int mCustomSettingChargeMin = 50;
    private volatile String chargeMaxProp = "";
    /**
     * Stack of the last connected-path decision, logged when the disconnected path finds the nodes
     * limited.
     */
    private String updateProcessDataCallStack = "";

    private final Lock mWriteLock = new ReentrantLock();
    private final Lock mReaderLock = new ReentrantLock();

    /**
     * Writes run on a dedicated thread at display priority. mSettingHandler binds to the looper of
     * the thread running the constructor, so that thread must have one.
     */
    public BostonChargeControler(Context context) {
        mContext = context;
        mCasthalManager = CasthalManager.getInstance(mContext);
        mHandlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_DISPLAY);
        mHandlerThread.start();
        mWriteHandler = new Handler(mHandlerThread.getLooper());
        mSettingHandler = new Handler();
    }

    private static String getString(String property) {
        return SystemProperties.get(property, UNKNOWN);
    }

    /**
     * Starts from normal charging with the connected flags cleared. It then observes both settings
     * keys for all users and registers for battery-changed broadcasts.
     */
    public void init() {
        restoreNormalPhone();
        mSettingsObserver = new SettingsObserver(mSettingHandler);
        ContentResolver resolver = mContext.getContentResolver();
        resolver.registerContentObserver(Settings.Global.getUriFor(CHARGE_UP_PHONE_MODE),
                false, mSettingsObserver, UserHandle.USER_ALL);
        resolver.registerContentObserver(Settings.Global.getUriFor(CHARGE_UP_MAX_POWER),
                false, mSettingsObserver, UserHandle.USER_ALL);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mContext.registerReceiver(phoneBatteryChangedReceiver, intentFilter);
    }

    /**
     * Example in customize mode while connected: level 19 gets normal charging from the first
     * check, and level 60 goes to chargeCustomFunction.
     */
    public void updateProcessData(int batteryLevel) {
        mLastBatteryLevel = batteryLevel;
        if (batteryLevel < USER_SET_MIN_VALUE) {
            chargeNormalFunction();
            return;
        }

        if (TEST_DEBUG) {
            Slog.d(TAG, "updateProcessData:" + mVuartConnectedState.get());
        }

        if (mVuartConnectedState.get() == true) {
            switch (mUsrChoseChargeMode) {
                case CHARGE_ALWAYS_MODE:
                    chargeNormalFunction();
                    break;

                case CHARGE_CUSTOMIZE_MODE:
                    chargeCustomFunction(batteryLevel);
                    break;

                default:
                    break;
            }
            // Recorded only here, so the error log below shows which call last applied a
            // connected-mode setting.
            updateProcessDataCallStack = Log.getStackTraceString(new Throwable());
        } else {
            // When disconnected, this only repairs state. If the cap is not the darwin normal
            // value and input_suspend is not 0 (including unreadable, since null fails the match),
            // it restores normal charging. On a delta device with cap 3900000 and input_suspend 0,
            // nothing is written.
            final String vuartValue =getValue(VUART_CHARGE_CONTROL);
            final String healthInfoValue = getValue(HEALTHINFO_BATTERY_CHARGE_CONTROL);

            if (!VALUE_NORMAL_CHARGE_DARWIN.equalsIgnoreCase(vuartValue) && !HEALTHINFO_BATTERY_CHARGE_VALUE.equalsIgnoreCase(healthInfoValue)) {
                Log.e(TAG, "vualtValue: " + vuartValue + "healthInfoValue: " + healthInfoValue + "\n" + updateProcessDataCallStack);
                restoreNormalPhone();
            }
        }
    }

    /**
     * Clears input suspend, writing only when the node does not already read 0.
     */
    private void healthInfoBatteryCharge() {
        if (!HEALTHINFO_BATTERY_CHARGE_VALUE.equals(getValue(HEALTHINFO_BATTERY_CHARGE_CONTROL))) {
            setValue(HEALTHINFO_BATTERY_CHARGE_CONTROL, HEALTHINFO_BATTERY_CHARGE_VALUE);
        }
    }

    /**
     * Stops charging fully: it suspends input and sets the current cap to 0, writing each node
     * only if it differs.
     */
    private void chargeStopFunction() {
        if (!HEALTHINFO_BATTERY_NO_CHARGE_VALUE.equals(getValue(HEALTHINFO_BATTERY_CHARGE_CONTROL))) {
            setValue(HEALTHINFO_BATTERY_CHARGE_CONTROL, HEALTHINFO_BATTERY_NO_CHARGE_VALUE);
        }
        if (!VALUE_NO_CHARGE.equals(getValue(VUART_CHARGE_CONTROL))) {
            setValue(VUART_CHARGE_CONTROL, VALUE_NO_CHARGE);
        }
    }

    private void chargeTrickleFunction() {
        healthInfoBatteryCharge();
        if (!VALUE_MIN_CHARGE.equals(getValue(VUART_CHARGE_CONTROL))) {
            setValue(VUART_CHARGE_CONTROL, VALUE_MIN_CHARGE);
        }
    }

    /**
     * Enables charging and sets the normal cap: 10000000 on darwin devices and 3900000 on delta
     * devices. Other devices only get input suspend cleared.
     */
    private void chargeNormalFunction() {
        healthInfoBatteryCharge();
        if (DEVICE.contains("darwin")) {
            if (!VALUE_NORMAL_CHARGE_DARWIN.equals(getValue(VUART_CHARGE_CONTROL))) {
                setValue(VUART_CHARGE_CONTROL, VALUE_NORMAL_CHARGE_DARWIN);
            }
        } else if (DEVICE.contains("delta")) {
            if (!VALUE_NORMAL_CHARGE_DELTA.equals(getValue(VUART_CHARGE_CONTROL))) {
                setValue(VUART_CHARGE_CONTROL, VALUE_NORMAL_CHARGE_DELTA);
            }
        }
    }

    /**
     * With threshold 50 and no Boston charger: level 45 charges normally and sets
     * mBostonHasCharged. Level 52 trickles if charging already happened, otherwise it stops. Level
     * 55 and above stop. When a Boston charger is connected, charging is always normal.
     */
    private void chargeCustomFunction(int batteryLevel) {

        // Queried fresh on each call, so the Boston charge broadcast only needs to trigger a
        // re-run.
        mBostonChargerConnected = mCasthalManager.isBostonChargerConnected();
        if (TEST_DEBUG) {
            Slog.d(TAG, "phoneBatteryLevel: " + batteryLevel + " Setting: " + mCustomSettingChargeMin
                    + " mBostonChargerConnected: " + mBostonChargerConnected + " mBostonHasCharged: " + mBostonHasCharged);
        }

        if (!mBostonChargerConnected) {
            if (batteryLevel < mCustomSettingChargeMin) {
                chargeNormalFunction();
                mBostonHasCharged = true;
            } else if (batteryLevel < mCustomSettingChargeMin + 5) {
                if (mBostonHasCharged) {
                    chargeTrickleFunction();
                } else {
                    chargeStopFunction();
                }
            } else if (batteryLevel >= mCustomSettingChargeMin + 5) {
                chargeStopFunction();
            }
        } else {
            chargeNormalFunction();
        }
    }

    /**
     * Queues the write and returns at once. A missing path is logged and a directory is skipped.
     * Write errors are only printed, so callers never learn of a failure.
     */
    private void setValue(final String path, final String value) {
        mWriteHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Held for the whole write and released in the finally block even if opening
                    // the file throws.
                    mWriteLock.lock();
                    File f = new File(path);
                    if (!f.exists()) {
                        Log.d(TAG, "the file not exits");
                    } else if (f.isFile()) {
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(f);
                            out.write(value.getBytes());
                            out.flush();
                            Slog.w(TAG, "finish:" + value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                } finally {
                    mWriteLock.unlock();
                }
            }
        });
    }

    /**
     * Returns null on a read failure and for an empty file.
     */
    private String getValue(String path) {
        String value;
        synchronized (mReaderLock) {
            // Only the first line is read. chargeMaxProp is shared, so it is copied to value while
            // the monitor is still held.
            try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                chargeMaxProp = reader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
                chargeMaxProp = null;
            }
            value = chargeMaxProp;
        }
        return value;
    }

    private BroadcastReceiver phoneBatteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // A missing level extra defaults to 100, which skips the forced charge below 20.
                // Status and plug type are only logged.
                int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
                int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC);
                if (TEST_DEBUG) {
                    Log.d(TAG, "phoneBatteryChangedReceiver mBatteryLevel: " + batteryLevel + " , mBatteryStatus: "
                            + batteryStatus + " , mPlugType " +plugType);
                }
                updateProcessData(batteryLevel);
            }
        }
    };

    /**
     * Marks the link connected, reloads mode and threshold, and registers for Boston charge
     * broadcasts at high priority. It then re-runs the decision with the last battery level.
     */
    public void bostonVuartConnected() {
        Slog.d(TAG, "VuartConnected");
        if (mVuartConnectedState.get() == false) {
            mVuartConnectedState.set(true);
        }
        mUsrChoseChargeMode = Settings.Global.getInt(mContext.getContentResolver(), CHARGE_UP_PHONE_MODE, CHARGE_ALWAYS_MODE);
        mCustomSettingChargeMin = Settings.Global.getInt(mContext.getContentResolver(), CHARGE_UP_MAX_POWER, 50);

        IntentFilter bostonChargeFilter = new IntentFilter();
        bostonChargeFilter.addAction("smartisan.intent.action.BOSTON_CHARGE_CONNECTION_STATE");
        bostonChargeFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        mContext.registerReceiver(bostonChargeStateReceiver, bostonChargeFilter);
        Slog.d(TAG, "BostonVuartConnected  mUserChoseChargeMode: " + mUsrChoseChargeMode + " mCustomSettingChargeMin: " + mCustomSettingChargeMin);

        // Cleared so a new connection that starts inside the 5-point band stops charging rather
        // than trickling.
        mBostonHasCharged = false;
        updateProcessData(mLastBatteryLevel);
    }

    /**
     * Restores normal charging and clears the connected flags. unregisterReceiver throws if the
     * receiver is not registered, so this must follow bostonVuartConnected.
     */
    public void bostonVuartDisconnected() {
        Slog.d(TAG, "VuartDisconnected");
        restoreNormalPhone();
        mContext.unregisterReceiver(bostonChargeStateReceiver);
    }

    /**
     * Runs on mSettingHandler's thread. It re-reads both keys and re-applies them using the stored
     * battery level.
     */
    private void handleSettingsChanged() {
        mUsrChoseChargeMode = Settings.Global.getInt(mContext.getContentResolver(), CHARGE_UP_PHONE_MODE, CHARGE_ALWAYS_MODE);
        mCustomSettingChargeMin = Settings.Global.getInt(mContext.getContentResolver(), CHARGE_UP_MAX_POWER, 50);
        Slog.d(TAG, "handleSettingsChangedLocked ChargeMode:" + mUsrChoseChargeMode + " SettingChargeMin:" + mCustomSettingChargeMin);
        updateProcessData(mLastBatteryLevel);
    }

    private final class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            handleSettingsChanged();
        }
    }

    /**
     * Queues normal charging, then clears both flags so later battery updates take the
     * disconnected path.
     */
    private void restoreNormalPhone() {
        chargeNormalFunction();
        if (mVuartConnectedState.get() == true) {
            mVuartConnectedState.set(false);
        }
        if (mBostonChargerConnected) {
            mBostonChargerConnected = false;
        }
    }

    private BroadcastReceiver bostonChargeStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!"smartisan.intent.action.BOSTON_CHARGE_CONNECTION_STATE".equals(action)) {
                return;
            }
            // The state value is only logged; chargeCustomFunction reads the charger state from
            // CasthalManager itself.
            int state = intent.getIntExtra("smartisan.intent.action.extra.CHARGE_STATE", 0);
            Slog.d(TAG, "mBostonChargeStateReceiver: state = " + state);
            updateProcessData(mLastBatteryLevel);
        }
    };
}
