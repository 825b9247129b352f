/*
 * Connects app clients to the vendor HIDL HAL `IAtCmdProcess` and caches what it reports about an
 * attached device. Clients get a Messenger from the binder object registered as "casthalservice"
 * and send numbered commands to it. The client-side handler forwards each command to a worker
 * thread, where processMessage turns it into a HAL call tagged with a short command index. Each
 * reply goes back over AsyncChannel as what 50 (success) or 51 (failure), sent either at once from
 * the HAL's status or later, when a callback carrying the same index finds the pending copy in
 * mListenerMap. HAL callbacks also update cached state that the binder getters return, notify
 * RemoteCallbackList listeners and send sticky broadcasts. When the HAL dies, pending requests and
 * cached state are dropped and a background thread reconnects.
 */
package com.bytedance.casthal.service;

import android.app.Service;
import android.casthal.BostonBatteryInfo;
import android.casthal.BostonHallData;
import android.casthal.BostonSensorState;
import android.casthal.BostonVersionInfo;
import android.casthal.IBacklightChangeListener;
import android.casthal.IBatteryChangeListener;
import android.casthal.IBostonCasthalEventListener;
import android.casthal.IBostonTestEventListener;
import android.casthal.ICasthalManager;
import android.casthal.IHallChangeListener;
import android.casthal.IScreenChangeListener;
import android.casthal.ISensorStateChangeListener;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IHwBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.util.AsyncChannel;
import com.bytedance.casthal.service.power.BostonChargeControler;

import java.util.NoSuchElementException;

import vendor.smartisan.hardware.atcmdprocess.V1_0.AccData;
import vendor.smartisan.hardware.atcmdprocess.V1_0.BatteryInfo;
import vendor.smartisan.hardware.atcmdprocess.V1_0.BostonScreenMode;
import vendor.smartisan.hardware.atcmdprocess.V1_0.HallData;
import vendor.smartisan.hardware.atcmdprocess.V1_0.IAtCmdProcess;
import vendor.smartisan.hardware.atcmdprocess.V1_0.IAtCmdProcessClientCallback;
import vendor.smartisan.hardware.atcmdprocess.V1_0.UsbEvt;

/**
 * Besides being the bound service, this class is the death recipient linked in getCasthalDaemon,
 * so serviceDied runs when the HAL process goes away.
 */
public final class BostonCastHalService extends Service implements IHwBinder.DeathRecipient {

    private static final String TAG = "BostonCastHalService";

    /*The control for CastHalService log open or close */
    public static final boolean DEBUG = true;

    /* Product name of the Boston platform itself */
    private static final String PLATFORM_PRODUCT_NAME = "boston";

    /**
     * Compared with the type string the HAL reports in onReceivedType; an exact match makes
     * hasWirelessCapabilitie return true whatever the version string says.
     */
    private static final String BOSTON_HIGH_CAPABILITY_DEVICE_NAME = "DT2003C";
    private static final String BOSTON_LOW_CAPABILITY_DEVICE_NAME = "DT2003A";

    /**
     * The same instance is returned by onBind and registered with ServiceManager, so bound clients
     * and ServiceManager lookups reach one object.
     */
    private CasthalServiceWrapper mCasthalServiceWrapper;
    private Context mContext;
    /**
     * Written from HAL callback threads and read from client binder threads, hence volatile; the
     * device counts as connected while either flag is true.
     */
    private volatile boolean mVuartChannelConnected = false;
    private volatile boolean mWirelessChannelConnected = false;
    /**
     * Set once the stored user backlight has been queued for the device; cleared when both
     * channels drop and on reset, so the next connection pushes it again.
     */
    private volatile boolean mHasSyncBacklightToBoston = false;

    /**
     * Looper and handler of the worker thread on which every client command and every internally
     * queued command (screen mode, backlight, hall query) runs through processMessage.
     */
    private volatile Looper mServiceLooper = null;
    private volatile ServiceHandler mServiceHandler = null;
    /**
     * Runs on its own thread and receives the messages clients send through the Messenger, so
     * channel setup never waits behind a slow HAL call.
     */
    private AsyncChannelExternalClientHandler mAsyncChannelExternalClientHandler;
    /**
     * Used only to send replies; replyToMessage addresses each reply to the request's own replyTo,
     * so this channel itself does not need a peer.
     */
    private AsyncChannel mReplyChannel = new AsyncChannel();

    /**
     * RemoteCallbackList drops a listener when its process dies, so these lists need no manual
     * cleanup on client death.
     */
    private final RemoteCallbackList<IBostonCasthalEventListener> mCasthalEventMonitors =
            new RemoteCallbackList<>();
    private final RemoteCallbackList<IBatteryChangeListener> mBatteryChangeListeners =
            new RemoteCallbackList<>();
    private final RemoteCallbackList<ISensorStateChangeListener> mSensorStateChangeListeners =
            new RemoteCallbackList<>();
    private final RemoteCallbackList<IHallChangeListener> mHallChangeListeners =
            new RemoteCallbackList<>();
    private final RemoteCallbackList<IBacklightChangeListener> mBacklightChangeListeners =
            new RemoteCallbackList<>();
    private final RemoteCallbackList<IScreenChangeListener> mScreenChangeListeners =
            new RemoteCallbackList<>();
    private final RemoteCallbackList<IBostonTestEventListener> mBostonTestEventListener =
            new RemoteCallbackList<>();

    /**
     * Only getCasthalServiceMessenger enforces this; without it a caller gets a SecurityException
     * instead of a Messenger.
     */
    private static final String PERMISSION_ACCESS_CASTHAL =
            "com.bytedance.casthal.permission.ACCESS_CASTHAL";

    /**
     * Settings.Global key holding the user's backlight as a 0 to 100 value; getPersistBacklight
     * reads it and calculateBrightnessMcuValue converts it for the device.
     */
    private static final String PERSIST_BRIGHTNESS = "smartisan.boston.brightness.value";

    /**
     * Used when the setting is absent; 80 converts to a device value of 949.
     */
    private static final int DEFAULT_BACKLIGHT_VALUE = 80;

    /**
     * isOk treats only SYS_OK as success; SYS_UNKNOWN is the status processMessage uses when a
     * command arrives without its Bundle payload, so it replies 51.
     */
    private static final int SYS_OK = 0;
    private static final int SYS_UNKNOWN = 1;

    /**
     * Negative Linux errno values, plus -6 to -8 for link failures; any of them, like every
     * non-zero status, makes isOk log the code and fail the request.
     */
    private static final int SYS_ENOENT  = -2;
    private static final int SYS_EINTR   = -4;
    private static final int SYS_EIO     = -5;
    private static final int SYS_EUARTNOTWORK  = -6;
    private static final int SYS_EVUARTNOTWORK  = -7;
    private static final int SYS_EWIFINOTWORK  = -8;
    private static final int SYS_EAGAIN  = -11;
    private static final int SYS_ENOMEM  = -12;
    private static final int SYS_EACCES  = -13;
    private static final int SYS_EFAULT  = -14;
    private static final int SYS_EBUSY   = -16;
    private static final int SYS_EINVAL  = -22;
    private static final int SYS_ENOSPC  = -28;
    private static final int SYS_ETIMEDOUT = -110;

    /**
     * Command indices handed to the HAL run from 31 up to 32766; putMessage wraps back to 31
     * before the short counter can reach Short.MAX_VALUE.
     */
    private static final int CMD_INDEX_NUMBER_BEGIN = 31;
    private static final int CMD_INDEX_NUMBER_END = Short.MAX_VALUE;
    /**
     * Key 0 is never issued by putMessage, so removeMessage treats it as "nothing pending" and
     * returns null.
     */
    private static final short INVALID_KEY = 0;

    /**
     * Integer.MIN_VALUE marks "not yet reported"; it has the same bit pattern as INVALID_VALUE, so
     * both sentinels compare equal.
     */
    private int mBostonMicMode = Integer.MIN_VALUE;
    /**
     * Hall 1 reading meanings: 0 means the keyboard is attached, which isKeyboardConnected tests;
     * 1 is also what broadcastHallStateChange sends when no hall data is cached.
     */
    private static final int HALL_STATE_CONNECTED = 0;
    private static final int HALL_STATE_DISCONNECTED = 1;

    private int mReceivedBtState = Integer.MIN_VALUE;
    private int mReceivedWifiState = Integer.MIN_VALUE;
    private int mScreenMode = Integer.MIN_VALUE;
    private int mBacklightValue = Integer.MIN_VALUE;
    private int mScreenState = Integer.MIN_VALUE;
    private int mBoardTemperature1 = Integer.MIN_VALUE;
    private int mBoardTemperature2 = Integer.MIN_VALUE;

    private static final int ACTION_CMD_FAILED = 0;
    private static final int ACTION_CMD_SUCCESS = 1;

    /**
     * Identity values reported by HAL callbacks; any of the serial, sid or device name being
     * non-empty lets isHandshakeCompleted return true.
     */
    private String mBostonSn;
    private String mBostonSid;
    private String mConnectedDeviceName;
    /**
     * Replaced on each onVerInfo and cleared by resetSavedBostonStateValues;
     * hasWirelessCapabilitie reads its version string.
     */
    private BostonVersionInfo mBostonVersionInfo;
    private BostonBatteryInfo mBostonBatteryInfo;
    private BostonHallData mHallData;
    private AccData mAccData;
    private String mRemoteDeviceBtMac;

    /**
     * 0x80000000 is Integer.MIN_VALUE; processHalCallbackResult reads it as "no integer result",
     * so a real result of 0 or -1 still counts as success.
     */
    private static final int INVALID_VALUE = 0x80000000;
    /**
     * Bounds on the device backlight value: calculateBrightnessMcuValue clamps its polynomial
     * result to 9..2000.
     */
    private static final int MAX_MCU_VALUE = 2000;
    private static final int MIN_MCU_VALUE = 9;
    /**
     * RetryHalThread makes up to 10 attempts 100 ms apart, about one second in all, before giving
     * up on the HAL.
     */
    private static final int RETRY_CONNECT_HAL_COUNT = 10;
    private static final long RETRY_CONNECT_HAL_DELAY = 100; // 100ms

    /**
     * A version string counts as wireless-capable only when it is longer than 23 characters and
     * contains "-USER".
     */
    private static final String AMLOGIC_VERSION_CONTAINS_STRING = "-USER";
    private static final int AMLOGIC_VERSION_MIN_LENGTH = 23;

    /* True when running on the Boston platform itself */
    private boolean mBostonPlatform = false;
    /**
     * Null while the HAL is unreachable; processMessage drops commands without replying until
     * getCasthalDaemon succeeds again.
     */
    private IAtCmdProcess mDaemon;
    /**
     * Handle returned by setNotify; it is only logged here and is reset to INVALID_VALUE along
     * with the other cached state.
     */
    private long mHalDeviceId;
    /* charge connect state defination */
    private static final int CHARGE_STATE_IDLE = 0;
    /**
     * Values of UsbEvt.charge_sts; -1 (unknown) is never stored, so a known state is not
     * overwritten by an unknown one.
     */
    private static final int CHARGE_STATE_ACTIVITY = 1;
    private static final int CHARGE_STATE_UNKNOWN = -1;
    /**
     * Volatile because onReceivedUsbEvent writes it on a HAL thread while isBostonChargerConnected
     * reads it on client binder threads.
     */
    private volatile int mChargeConnectState = INVALID_VALUE;
    /**
     * Last Bluetooth state answered by the HAL, stored only when it is 0, 1 or -1.
     */
    private int mAmlogicBtState = INVALID_VALUE;
    /**
     * Last valid power state (1..7); INVALID_VALUE before the first report makes
     * onReceivedAmlogicState broadcast that first state unconditionally.
     */
    private int mAmlogicState = INVALID_VALUE;

    /* Amlogic sleep states defination */
    private static final int AMLOGIC_STATE_IDLE = 1;
    /**
     * ACTIVE, IDLE and READY count as powered on in isAmlogicPowerOn, broadcastAmlogicPowerState
     * and onReceivedAmlogicState; the other states count as off.
     */
    private static final int AMLOGIC_STATE_ACTIVE = 2;
    private static final int AMLOGIC_STATE_READY = 3;
    private static final int AMLOGIC_STATE_POWER_OFF = 4;
    private static final int AMLOGIC_STATE_UPDATE = 5;
    private static final int AMLOGIC_STATE_NOACK = 6;
    private static final int AMLOGIC_STATE_INIT = 7;
    private static final int AMLOGIC_STATE_UNKNOWN = -1;

    /**
     * UsbEvt.dp_sts values; only 1 marks the wired link as up, so 0, -1 and anything else count as
     * unplugged.
     */
    private static final int VUART_PLUGIN = 1;
    private static final int VUART_UNPLUG = 0;
    private static final int VUART_PLUG_UNKNOWN = -1;

    /* Charge controller, only used when not on the Boston platform */
    private BostonChargeControler mBostonChargeControler;
    /**
     * Selectors for dispatchBostonTestEventListener: 0 and 1 send an int status, and any other
     * value sends the command string.
     */
    private static final int TEST_WIFI_EVENT = 0;
    private static final int TEST_BT_EVENT = 1;
    private static final int TEST_STRING_EVENT = 2;

    /**
     * Creates the worker thread and the client-message thread before the binder is published, so a
     * client that finds the service at once already has handlers to reach.
     */
    @Override
    public void onCreate() {
        mContext = this;
        // A missing property yields the default string "null", which never equals the product
        // name, so the flag stays false.
        mBostonPlatform = PLATFORM_PRODUCT_NAME.equals(SystemProperties.get("ro.build.product", "null"));
        Log.d(TAG, "casthal service starting! is Boston platform: " + mBostonPlatform);

        // Worker thread for processMessage; its looper is stored so onDestroy can quit it.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper);
        // Separate thread for AsyncChannel setup and forwarding of client messages.
        HandlerThread clientHandlerThread = new HandlerThread("ServiceHandlerThread");
        clientHandlerThread.start();
        mAsyncChannelExternalClientHandler =
            new AsyncChannelExternalClientHandler(clientHandlerThread.getLooper());
        mCasthalServiceWrapper = new CasthalServiceWrapper();
        // Published before the HAL connection is tried, so the service is reachable even when the
        // HAL is absent and getters just return cached defaults.
        ServiceManager.addService("casthalservice", mCasthalServiceWrapper);
        // The HAL may report the accessory as soon as it has the callback, so the controller
        // that those reports reach is made first.
        if (!mBostonPlatform) {
            mBostonChargeControler = new BostonChargeControler(mContext);
            mBostonChargeControler.init();
        }

        // getCasthalDaemon registers mHalCallback as well, so shakeHands runs only after the HAL
        // has somewhere to send what it reports back.
        mDaemon = getCasthalDaemon();
        if (mDaemon != null) {
            try {
                mDaemon.shakeHands();
            } catch (RemoteException e) {
                Log.e(TAG, "casthal shakeHands Exception:", e);
            }
        }
    }

    /**
     * Stops both handler threads; messages still queued on them are discarded.
     */
    @Override
    public void onDestroy() {
        if (mServiceLooper != null) {
            mServiceLooper.quit();
            mServiceLooper = null;
        }
        mAsyncChannelExternalClientHandler.getLooper().quit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mCasthalServiceWrapper;
    }

    /**
     * Runs on a binder thread when the HAL process dies and prepares for a fresh connection.
     */
    @Override
    public void serviceDied(long cookie) {
        Log.e(TAG, "HAL died");
        // Requests still waiting for a HAL callback are dropped here, so their clients get no
        // reply; a late callback for an old index finds nothing and only logs.
        synchronized (mListenerMapLock) {
            mListenerMap.clear();
        }
        // With mDaemon null, processMessage drops new commands and getCasthalDaemon fetches a new
        // service instead of returning the dead proxy.
        mDaemon = null;

        // Drop the cached device state and reconnect to the HAL in the background.
        resetSavedBostonStateValues();
        // Reconnects off the binder thread, because each attempt sleeps before calling
        // getCasthalDaemon.
        Thread retryConnectToHalThread = new RetryHalThread(
                RETRY_CONNECT_HAL_COUNT, RETRY_CONNECT_HAL_DELAY);
        retryConnectToHalThread.start();
    }

    /**
     * Returns the cached proxy if present; otherwise fetches the service, links death notification
     * and registers mHalCallback. It locks the same monitor as processMessage, so a reconnect
     * waits for a command in progress.
     */
    private synchronized IAtCmdProcess getCasthalDaemon() {
        if (mDaemon == null) {
            try {
                mDaemon = IAtCmdProcess.getService();
            } catch (NoSuchElementException e) {
                // Service doesn't exist
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to get casthal interface", e);
            }
            if (mDaemon == null) {
                Log.e(TAG, "Casthal HIDL not available");
                return null;
            }
            // Linked before setNotify so a HAL death during registration still reaches
            // serviceDied.
            mDaemon.asBinder().linkToDeath(this, 0);
            try {
                // When setNotify throws, mDaemon is cleared and null is returned, so the next call
                // starts the whole sequence again.
                mHalDeviceId = mDaemon.setNotify(mHalCallback);
            } catch (RemoteException e) {
                Log.e(TAG, "Failed to open casthal HAL Exception:", e);
                mDaemon = null;
            }
            Log.d(TAG, "Casthal HAL id: " + mHalDeviceId);
        }
        return mDaemon;
    }

    /**
     * Copies the request's arg2 into the reply, so whatever the client put there comes back
     * unchanged with the result code.
     */
    private Message obtainMessageWithWhatAndArg2(Message srcMsg, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg2 = srcMsg.arg2;
        return msg;
    }

    /**
     * Requests without a replyTo, such as those the service queues to itself, get no reply; the
     * pending-map bookkeeping done by callers still happens.
     */
    private void replyToMessage(Message msg, int what) {
        if (msg.replyTo == null) return;
        Message dstMsg = obtainMessageWithWhatAndArg2(msg, what);
        mReplyChannel.replyToMessage(msg, dstMsg);
    }

    private void replyToMessage(Message msg, int what, int arg1) {
        if (msg.replyTo == null) return;
        Message dstMsg = obtainMessageWithWhatAndArg2(msg, what);
        dstMsg.arg1 = arg1;
        mReplyChannel.replyToMessage(msg, dstMsg);
    }

    private void replyToMessage(Message msg, int what, Object obj) {
        if (msg.replyTo == null) return;
        Message dstMsg = obtainMessageWithWhatAndArg2(msg, what);
        dstMsg.obj = obj;
        mReplyChannel.replyToMessage(msg, dstMsg);
    }

    /**
     * Pending requests awaiting a HAL callback; each value is a copy of the client's message, so
     * the original can be recycled by its Looper while the copy stays usable.
     */
    private final SparseArray<Message> mListenerMap = new SparseArray<>();
    /**
     * A separate lock from the service monitor, because HAL callbacks and serviceDied reach the
     * map without holding the monitor that processMessage keeps.
     */
    private final Object mListenerMapLock = new Object();
    // Pending requests, keyed by the command index passed to the HAL
    private short mListenerKey = CMD_INDEX_NUMBER_BEGIN;

    /**
     * Stores a copy of msg and returns the index to pass to the HAL. The counter starts at 31, so
     * successive calls return 31, 32, 33 and so on; a null message returns 0 and stores nothing.
     */
    private short putMessage(Message msg) {
        if (msg == null) return INVALID_KEY;
        synchronized (mListenerMapLock) {
            // Restarts at 31 when the counter has reached 32767 or has overflowed below 31, so
            // issued keys stay in 31..32766; keys are reused after 32736 requests.
            if (mListenerKey < CMD_INDEX_NUMBER_BEGIN
                    || mListenerKey >= CMD_INDEX_NUMBER_END) {
                mListenerKey = CMD_INDEX_NUMBER_BEGIN;
            }
            short key = mListenerKey++;
            Log.d(TAG, "putMessage key=" + key + ", what=" + msg.what);
            // Message.obtain(msg) copies what, arg1, arg2, obj and replyTo, which is what
            // removeMessage(Message) compares later.
            mListenerMap.put(key, Message.obtain(msg));
            return key;
        }
    }

    /**
     * Used by HAL callbacks: takes the pending copy for cmdIndex out of the map and returns it, or
     * null for key 0 or an index already removed.
     */
    private Message removeMessage(short key) {
        Log.d(TAG, "removeMessage key=" + key);
        if (key == INVALID_KEY) return null;
        synchronized (mListenerMapLock) {
            Message msg = mListenerMap.get(key);
            mListenerMap.remove(key);
            return msg;
        }
    }

    /**
     * Used by processMessage after a synchronous status or an exception: drops the first pending
     * copy that matches msg and always returns msg itself, so a reply can be sent even when
     * nothing matched.
     */
    private Message removeMessage(Message msg) {
        if (msg == null) return null;
        synchronized (mListenerMapLock) {
            // The map holds a copy of msg, made by putMessage.
            for (int index = 0; index < mListenerMap.size(); index++) {
                Message copy = mListenerMap.valueAt(index);
                // obj and replyTo are compared by reference, so only the copy made from this very
                // request matches; two identical requests from one client remove whichever comes
                // first.
                if (copy.what == msg.what && copy.arg1 == msg.arg1 && copy.arg2 == msg.arg2
                        && copy.obj == msg.obj && copy.replyTo == msg.replyTo) {
                    mListenerMap.removeAt(index);
                    break;
                }
            }
            return msg;
        }
    }

    /* Grants access only to a caller that holds PERMISSION_ACCESS_CASTHAL. */
    private boolean checkPermission(String packageName) {
        Log.d(TAG, "checkPermission package = " + packageName);
        // The result depends only on whether the calling process (or this one) holds the
        // permission; packageName appears only in the log and in the caller's exception text.
        return mContext.checkCallingOrSelfPermission(PERMISSION_ACCESS_CASTHAL)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Logs and rejects every non-zero status.
     */
    private boolean isOk(int status) {
        if (status == SYS_OK) return true;
        Log.e(TAG, "hal error, status:" + status);
        return false;
    }

    /**
     * Sends a sticky broadcast with a code in which the wired link adds 1 and the wireless link
     * adds 2; for example, wireless only gives 2 and both give 3.
     */
    private void broadcastConnectionChange() {
        //build broadcast message
        Intent broadcastIntent =
            new Intent("smartisan.intent.action.BOSTON_CONNECTION_STATE");
        int state = -1;
        if (!mVuartChannelConnected && !mWirelessChannelConnected) {
            state = 0;
        } else if (mVuartChannelConnected && !mWirelessChannelConnected) {
            state = 1;
        } else if (!mVuartChannelConnected && mWirelessChannelConnected) {
            state = 2;
        } else if (mVuartChannelConnected && mWirelessChannelConnected) {
            state = 3;
        }
        broadcastIntent.putExtra("smartisan.intent.action.extra.CONNECTION_STATE",
                state);
        // Sticky, so a receiver registered later still gets the latest connection state at once.
        mContext.sendStickyBroadcast(broadcastIntent);
    }

    /**
     * Sends the keyboard hall reading as a sticky broadcast; with no hall data it reports 1
     * (disconnected).
     */
    private void broadcastHallStateChange(BostonHallData hallData) {
        Intent broadcastIntent =
            new Intent("smartisan.intent.action.BOSTON_KEYBOARD_CONNECTION_STATE");
        int state = -1;
        if (hallData != null) {
            state = hallData.getHall1Value();
        } else {
            state = HALL_STATE_DISCONNECTED;
        }

        broadcastIntent.putExtra("smartisan.intent.action.extra.BOSTON_KEYBOARD_STATE",
                state);
        mContext.sendStickyBroadcast(broadcastIntent);
    }

    private void broadcastScreenStateChange(int state) {
        Intent broadcastIntent =
            new Intent("smartisan.intent.action.BOSTON_SCREEN_STATE");
        broadcastIntent.putExtra("smartisan.intent.action.extra.SCREEN_STATE",
                state);
        mContext.sendStickyBroadcast(broadcastIntent);
    }

    /**
     * Broadcasts a string received from the device; a null string sends nothing.
     */
    private void broadcastReceivedTransData(String cmdString) {
        if (cmdString == null) return;
        Intent broadcastIntent;
        // A string starting with "action" becomes the Intent action itself and also reaches
        // stopped and background receivers; any other string is carried as an extra on a fixed
        // action.
        if (cmdString.startsWith("action")) {
            broadcastIntent = new Intent(cmdString);
            broadcastIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            broadcastIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
        } else {
            broadcastIntent =
                new Intent("smartisan.intent.action.BOSTON_RECEIVED_TRANSFER_STRING");
            broadcastIntent.putExtra("smartisan.intent.action.extra.TRANSFER_STRING",
                    cmdString);
        }
        mContext.sendStickyBroadcast(broadcastIntent);
    }

    /**
     * Broadcasts 1 for the powered-on states 1, 2 and 3 and 0 for any other state.
     */
    private void broadcastAmlogicPowerState(int state) {
        Intent broadcastIntent =
            new Intent("smartisan.intent.action.AMLOGIC_POWER_STATE");
        int amlogicPowerState = 0;
        if (state == AMLOGIC_STATE_ACTIVE
                || state == AMLOGIC_STATE_IDLE
                || state == AMLOGIC_STATE_READY) {
            amlogicPowerState = 1;
        }
        broadcastIntent.putExtra("smartisan.intent.action.extra.POWER_STATE",
                amlogicPowerState);
        mContext.sendStickyBroadcast(broadcastIntent);
    }

    /* Replies 50 on success and 51 on failure. */
    private void syncHandleResult(int status, Message msg) {
        if (isOk(status)) {
            // Removing the pending copy first means a later HAL callback with the same index finds
            // nothing, so the client gets exactly one reply from here.
            replyToMessage(removeMessage(msg), 50);
        } else {
            replyToMessage(removeMessage(msg), 51);
        }
    }

    /**
     * Answers a pending request from a HAL callback: obj result first, then an int result,
     * otherwise failure 51.
     */
    private void processHalCallbackResult(short cmdIndex, int intResult, Object objResult) {
        Message msg = removeMessage(cmdIndex);
        // Happens for an index the service never issued, one already answered synchronously, or
        // one dropped by serviceDied.
        if (msg == null) {
            Log.d(TAG, "processHalCallbackResult: cmdIndex=" + cmdIndex + " , removeMessage is null!");
            return;
        }
        // Order matters: for example, a mic mode of 0 arrives as intResult 0 with null obj and is
        // sent as arg1 0 with what 50; only INVALID_VALUE as intResult gives 51.
        if (objResult != null) {
            replyToMessage(msg, 50, objResult);
        } else if (intResult != INVALID_VALUE) {
            replyToMessage(msg, 50, intResult);
        } else {
            replyToMessage(msg, 51);
        }
    }

    /**
     * Runs each command on the worker thread while holding the service monitor. Each case stores a
     * pending copy via putMessage and passes its index to the HAL. Commands whose HAL call returns
     * a status are answered right away by syncHandleResult. Query commands are answered later by a
     * callback through processHalCallbackResult, and a RemoteException answers 51 after removing
     * the pending copy.
     */
    private synchronized void processMessage(Message msg) {
        // Commands arriving while the HAL is gone are dropped with no reply, so a client waiting
        // on them gets nothing.
        if (mDaemon == null) {
            Log.e(TAG, "mDaemon == null !!!");
            return;
        }

        if (DEBUG) {
            Log.d(TAG, "processMessage msg.what: " + msg.what
                + " msg.arg1:" + msg.arg1
                + " sendingUid=" + msg.sendingUid);
        }
        // A what value with no case falls through and gets no reply.
        switch (msg.what) {
            // Sets the screen mode; also queued internally with MODE_WIRE when the wired link
            // comes up.
            case 10000:
                try {
                    // Cached before the HAL call, so getScreenMode reports the requested mode even
                    // if the call fails.
                    mScreenMode = msg.arg1;
                    int status = mDaemon.setScreenMode(msg.arg1, putMessage(msg));
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "setCastScreenMode exception, Exception: " + e.toString());
                }
                break;
            // Sets the device backlight to arg1, already in device units such as the value from
            // calculateBrightnessMcuValue.
            case 10001: {
                try {
                    int status = mDaemon.setBacklight(msg.arg1, putMessage(msg));
                    if (isOk(status)) {
                        // The cache changes only on success, so getBacklight keeps the previous
                        // value when the HAL rejects the request.
                        mBacklightValue = msg.arg1;
                    }
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "setBacklight exception, Exception: " + e.toString());
                }
                break;
            }
            // Query: the battery reply comes later from onReceivedBattery with the same index,
            // carrying a BostonBatteryInfo as obj.
            case 10002: {
                try {
                    mDaemon.getBatteryInfo(putMessage(msg));
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "getBatteryInfo exception, Exception: " + e.toString());
                }
                break;
            }
            // Forwards a Wi-Fi state value in arg1 and answers from the returned status.
            case 10003: {
                try {
                    int status = mDaemon.notifyAmlogicWifiState(msg.arg1, putMessage(msg));
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "notifyAmlogicWifiState exception, Exception: " + e.toString());
                }
                break;
            }

            // Forwards a Bluetooth state value in arg1 and answers from the returned status.
            case 10004: {
                try {
                    int status = mDaemon.notifyAmlogicBtState(msg.arg1, putMessage(msg));
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "notifyAmlogicBtState exception, Exception: " + e.toString());
                }
                break;
            }

            // Sets a test mode from arg1 and answers from the returned status.
            case 10007: {
                try {
                    int status = mDaemon.setTestMode(msg.arg1, putMessage(msg));
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "setBostonSleepState exception, Exception: " + e.toString());
                }
                break;
            }
            // Expects a Bundle with a long under "time"; a missing key gives Bundle's default of
            // 0.
            case 10008: {
                try {
                    Bundle timeObj = (Bundle) msg.obj;
                    int status = SYS_UNKNOWN;
                    // Without a Bundle no index is issued and status stays SYS_UNKNOWN, so the
                    // client is answered 51.
                    if (timeObj != null) {
                        status = mDaemon.syncTime(timeObj.getLong("time"), putMessage(msg));
                    }
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "sendCastTime exception, Exception: " + e.toString());
                }
                break;
            }

            // Query for hall data; handleBostonDeviceConnectionChanged also queues it internally
            // without a replyTo, so that request gets no reply.
            case 10009: {
                try {
                    mDaemon.getHallData(putMessage(msg));
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "sendCastTime exception, Exception: " + e.toString());
                }
                break;
            }
            // Sends the address string from the Bundle key "address".
            case 10010: {
                try {
                    Bundle ipObj = (Bundle) msg.obj;
                    int status = SYS_UNKNOWN;
                    if (ipObj != null) {
                        // No command index is passed here, so syncHandleResult finds no pending
                        // copy and still replies through the original message.
                        status = mDaemon.notifyCasthalIp(ipObj.getString("address"));
                    }
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "sendCastTime exception, Exception: " + e.toString());
                }
                break;
            }

            // Starts a firmware upgrade and answers from the returned status.
            case 10011: {
                try {
                    int status = mDaemon.setFwUpgrade(putMessage(msg));
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "setFwUpgrade exception, Exception: " + e.toString());
                }
                break;
            }
            // arg1 is cast to short, so only its low 16 bits reach the HAL; for example 65537
            // arrives as 1.
            case 10012: {
                try {
                    int status = mDaemon.setAmlogicBootMode((short) msg.arg1, putMessage(msg));
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "sendCastTime exception, Exception: " + e.toString());
                }
                break;
            }

            // The HAL's return value is not read here; the answer comes from onReceivedMicMode,
            // which replies 50 with mode 0 or 1 and 51 otherwise.
            case 10013: {
                try {
                    mDaemon.setMicMode(msg.arg1, putMessage(msg));
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "sendCastTime exception, Exception: " + e.toString());
                }
                break;
            }
            // Sets the Wi-Fi state from arg1 and answers from the returned status.
            case 10014: {
                try {
                    int status = mDaemon.setAmlogicWifiState(msg.arg1, putMessage(msg));
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "setAmlogicWifiState exception, Exception: " + e.toString());
                }
                break;
            }
            // Query: answered by onReceivedWifiState with 0, 1 or -1 in arg1, or 51 for any other
            // value.
            case 10015: {
                try {
                    mDaemon.getAmlogicWifiState(putMessage(msg));
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "getAmlogicWifiState exception, Exception: " + e.toString());
                }
                break;
            }

            // Sets the Bluetooth state from arg1 and answers from the returned status.
            case 10016: {
                try {
                    int status =  mDaemon.setAmlogicBtState(msg.arg1, putMessage(msg));
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "setAmlogicBtState exception, Exception: " + e.toString());
                }
                break;
            }
            // Query: answered by onReceivedBtState, which also caches a valid state in
            // mAmlogicBtState.
            case 10017: {
                try {
                    mDaemon.getAmlogicBtState(putMessage(msg));
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "getAmlogicBtState exception, Exception: " + e.toString());
                }
                break;
            }

            // Requests a reset and answers from the returned status.
            case 10018: {
                try {
                    int status = mDaemon.setBostonReset(putMessage(msg));
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "setBostonReset exception, Exception: " + e.toString());
                }
                break;
            }
            // Sends the string under "cmd_string"; a missing Bundle answers 51 without contacting
            // the HAL.
            case 10019: {
                try {
                    Bundle stringObj = (Bundle) msg.obj;
                    int status = SYS_UNKNOWN;
                    if (stringObj != null) {
                        status = mDaemon.trans(stringObj.getString("cmd_string"), putMessage(msg));
                    }
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "trans exception, Exception: " + e.toString());
                }
                break;
            }

            // Forwards a power-state value in arg1 and answers from the returned status.
            case 10020: {
                try {
                    int status = mDaemon.notifyAmlogicState(msg.arg1, putMessage(msg));
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg),
                            51);
                    Log.e(TAG, "setBostonReset exception, Exception: " + e.toString());
                }
                break;
            }
            // arg1 0 sends "fail"; any other value, including negatives, sends "pass".
            case 10021: {
                try {
                    int status;
                    if (msg.arg1 == 0) {
                        status = mDaemon.sendAgeTestResult(
                                "fail",
                                putMessage(msg));
                    } else {
                        status = mDaemon.sendAgeTestResult(
                                "pass",
                                putMessage(msg));
                    }
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg),
                            51);
                    Log.e(TAG, "sendAgeTestResult exception, Exception: "
                            + e.toString());
                }
                break;
            }

            // Query: answered by onReceivedMmi1TestResult with a Bundle under "mmi1_results", or
            // 51 for an empty result.
            case 10022: {
                try {
                    mDaemon.getMmi1TestResult(putMessage(msg));
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg),
                            51);
                    Log.e(TAG, "getMmi1TestResult exception, Exception: "
                            + e.toString());
                }
                break;
            }

            // Query: answered by onReceivedPtTestResult with a Bundle under "pt_results", or 51
            // for an empty result.
            case 10023: {
                try {
                    mDaemon.getPtTestResult(putMessage(msg));
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg),
                            51);
                    Log.e(TAG, "getPtTestResult exception, Exception: "
                            + e.toString());
                }
                break;
            }

            // Sends a Bluetooth address from the Bundle key "address" and answers from the
            // returned status.
            case 10024: {
                try {
                    int status = SYS_UNKNOWN;
                    Bundle macObj = (Bundle) msg.obj;
                    if (macObj != null) {
                        // Cached before the HAL call, so getRemoteDeviceBtMac returns it even if
                        // the HAL rejects or throws.
                        mRemoteDeviceBtMac = macObj.getString("address");
                        status = mDaemon.setPairedBtMac(mRemoteDeviceBtMac,
                                putMessage(msg));
                    }
                    syncHandleResult(status, msg);
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "sendCastTime exception, Exception: " + e.toString());
                }
                break;
            }

            // Query: the mode comes back through onReceivedMicMode.
            case 10025: {
                try {
                    mDaemon.getMicMode(putMessage(msg));
                } catch (RemoteException e) {
                    replyToMessage(removeMessage(msg), 51);
                    Log.e(TAG, "getMicMode exception, Exception: " + e.toString());
                }
                break;
            }
        }
    }

    /**
     * Maps a 0..100 brightness to a device value with a cubic fit. For example, 80 gives 1689.6 -
     * 1093.12 + 347.712 + 5.0814 = 949.27, truncated to 949.
     */
    private int calculateBrightnessMcuValue(int brightness) {
        // Inputs outside 0..100 are clamped first, so 150 is treated as 100.
        if (brightness < 0) brightness = 0;
        if (brightness > 100) brightness = 100;
        double result = 0.0033 * Math.pow(brightness, 3) - 0.1708 * Math.pow(brightness, 2) + 4.3464 * Math.pow(brightness, 1) + 5.0814;
        int adjust = (int)result;
        // At the ends the polynomial leaves the device range: 0 gives 5.08, raised to 9, and 100
        // gives 2031.72, lowered to 2000.
        if (adjust < MIN_MCU_VALUE) adjust = MIN_MCU_VALUE;
        else if (adjust > MAX_MCU_VALUE) adjust = MAX_MCU_VALUE;
        Log.d(TAG, "calculateBrightnessMcuValue :" + brightness + " result :" + result + " adjust:" + adjust);
        return adjust;
    }

    /**
     * Receives client messages. A full-connection request sets up an AsyncChannel back to the
     * client; any other message is a command for the worker thread.
     */
    private class AsyncChannelExternalClientHandler extends Handler {
        AsyncChannelExternalClientHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Logged as "ignoring", yet every non-connection message, including unknown ones, is
            // still forwarded to processMessage.
            if (msg.what != AsyncChannel.CMD_CHANNEL_FULL_CONNECTION) {
                Log.d(TAG, "AsyncChannelExternalClientHandler.handleMessage ignoring msg=" + msg);
                // A copy is sent because the Looper recycles msg once handleMessage returns, while
                // the worker thread handles it later.
                mServiceHandler.sendMessage(Message.obtain(msg));
                return;
            }
            // Connects back to the client's replyTo, completing the channel setup the client asked
            // for.
            AsyncChannel ac = new AsyncChannel();
            ac.connect(mContext, this, msg.replyTo);
        }
    }

    /**
     * Worker-thread handler; all commands go through processMessage in arrival order.
     */
    private final class ServiceHandler extends Handler {
        private ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            processMessage(msg);
        }
    }

    /**
     * Binder interface for clients: hands out the command Messenger, returns cached state and
     * manages listener registration.
     */
    private final class CasthalServiceWrapper extends ICasthalManager.Stub {
        @Override
        public Messenger getCasthalServiceMessenger(String packageName) {
            // Throws instead of returning null, so a caller without the permission never gets a
            // Messenger.
            if (!checkPermission(packageName)) {
                throw new SecurityException(packageName + " needs " + PERMISSION_ACCESS_CASTHAL);
            }
            // Each call returns a new Messenger around the same handler, so all clients feed one
            // queue.
            return new Messenger(mAsyncChannelExternalClientHandler);
        }

        @Override
        public int getScreenMode() {
            // Returns the last requested mode, or Integer.MIN_VALUE before any request or after a
            // reset.
            return mScreenMode;
        }

        @Override
        public BostonVersionInfo getBostonVersionInfo() {
            return mBostonVersionInfo;
        }

        @Override
        public String getRemoteDeviceBtMac() {
            return mRemoteDeviceBtMac;
        }

        @Override
        public String getBostonSn() {
            return mBostonSn;
        }

        public String getBostonSid() {
            return mBostonSid;
        }

        public String getBostonName() {
            return mConnectedDeviceName;
        }

        @Override
        public boolean isBostonConnected() {
            checkPermission(TAG);
            // True when either the wired or the wireless channel is up.
            return mVuartChannelConnected || mWirelessChannelConnected;
        }

        @Override
        public boolean isVuartConnected() {
            checkPermission(TAG);
            return mVuartChannelConnected;
        }

        @Override
        public boolean isBostonChargerConnected() {
            checkPermission(TAG);
            // True only for charge state 1; unknown or initial values read as not connected.
            return mChargeConnectState == CHARGE_STATE_ACTIVITY;
        }

        @Override
        public boolean hasWirelessCapabilitie() {
            // True for the high-capability device name or a version string that passes the length
            // and "-USER" test; with no version info only the name decides.
            String amlogicVersion;
            boolean hasAmlogicVersion = false;
            if (mBostonVersionInfo != null) {
                amlogicVersion = mBostonVersionInfo.getAmlogicVersion();
                // The length must be over 23, so a 23-character string containing "-USER" still
                // fails.
                if (amlogicVersion != null
                        && amlogicVersion.length() > AMLOGIC_VERSION_MIN_LENGTH
                        && amlogicVersion.contains(AMLOGIC_VERSION_CONTAINS_STRING)) {
                    hasAmlogicVersion = true;
                }
            }
            return BOSTON_HIGH_CAPABILITY_DEVICE_NAME.equals(mConnectedDeviceName)
                    || hasAmlogicVersion;
        }

        @Override
        public boolean isKeyboardConnected() {
            // With no hall data the INVALID_VALUE sentinel never equals 0, so the keyboard reads
            // as disconnected.
            int halldata = INVALID_VALUE;
            if (mHallData != null) {
                halldata = mHallData.getHall1Value();
            }

            return halldata == HALL_STATE_CONNECTED;
        }

        public boolean isAmlogicPowerOn() {
            checkPermission(TAG);
            // Only the last valid state counts; a value received outside 1..7 was never stored.
            return mAmlogicState == AMLOGIC_STATE_ACTIVE
                    || mAmlogicState == AMLOGIC_STATE_IDLE
                    || mAmlogicState == AMLOGIC_STATE_READY;
        }

        @Override
        public int getBacklight() {
            // Holds the last value set successfully or reported by the HAL; Integer.MIN_VALUE when
            // unknown.
            return mBacklightValue;
        }

        @Override
        public int getScreenState() {
            return mScreenState;
        }

        @Override
        public void registerCasthalEventMonitor(IBostonCasthalEventListener listener) {
            // Monitors receive HAL requests and events such as boot, Wi-Fi or Bluetooth state
            // requests, time sync and screen mode.
            mCasthalEventMonitors.register(listener);
        }

        @Override
        public void unregisterCasthalEventMonitor(IBostonCasthalEventListener listener) {
            mCasthalEventMonitors.unregister(listener);
        }

        @Override
        public void registerBatteryChangeListener(IBatteryChangeListener listener) {
            mBatteryChangeListeners.register(listener);
        }

        @Override
        public void unregisterBatteryChangeListener(IBatteryChangeListener listener) {
            mBatteryChangeListeners.unregister(listener);
        }

        @Override
        public void registerSensorStateChangeListener(ISensorStateChangeListener listener) {
            mSensorStateChangeListeners.register(listener);
        }

        @Override
        public void unregisterSensorStateChangeListener(ISensorStateChangeListener listener) {
            mSensorStateChangeListeners.unregister(listener);
        }

        @Override
        public void registerHallChangeListener(IHallChangeListener listener) {
            mHallChangeListeners.register(listener);
        }

        @Override
        public void unregisterHallChangeListener(IHallChangeListener listener) {
            mHallChangeListeners.unregister(listener);
        }

        @Override
        public void registerBacklightChangeListener(IBacklightChangeListener listener) {
            mBacklightChangeListeners.register(listener);
        }

        @Override
        public void unregisterBacklightChangeListener(IBacklightChangeListener listener) {
            mBacklightChangeListeners.unregister(listener);
        }

        @Override
        public void registerScreenChangeListener(IScreenChangeListener listener) {
            mScreenChangeListeners.register(listener);
        }

        @Override
        public void unregisterScreenChangeListener(IScreenChangeListener listener) {
            mScreenChangeListeners.unregister(listener);
        }
        @Override
        public void registerBostonTestEventListener(IBostonTestEventListener listener) {
            mBostonTestEventListener.register(listener);
        }

        @Override
        public void unregisterBostonTestEventListener(IBostonTestEventListener listener) {
            mBostonTestEventListener.unregister(listener);
        }
    }

    /**
     * Forgets everything learned from the device, so the getters fall back to null or sentinel
     * values until the HAL reports again.
     */
    private void resetSavedBostonStateValues() {
        mBostonVersionInfo = null;
        mConnectedDeviceName = null;
        mHallData = null;
        mAccData = null;
        mRemoteDeviceBtMac = null;
        mBostonSn = null;
        mBostonSid = null;
        // The long field gets INVALID_VALUE, which widens to -2147483648.
        mHalDeviceId = INVALID_VALUE;
        mBostonMicMode = Integer.MIN_VALUE;
        mReceivedBtState = Integer.MIN_VALUE;
        mReceivedWifiState = Integer.MIN_VALUE;
        mScreenMode = Integer.MIN_VALUE;
        mBacklightValue = Integer.MIN_VALUE;
        mScreenState = Integer.MIN_VALUE;
        mBoardTemperature1 = Integer.MIN_VALUE;
        mBoardTemperature2 = Integer.MIN_VALUE;
        // Integer.MIN_VALUE equals INVALID_VALUE. The next known charge state therefore differs
        // and is broadcast, and the next power state is broadcast as a first report.
        mChargeConnectState = Integer.MIN_VALUE;
        mAmlogicState = Integer.MIN_VALUE;
        mHasSyncBacklightToBoston = false;
    }

    /**
     * Receives HAL callbacks on binder threads, not the worker thread. Request answers go through
     * processHalCallbackResult, and state changes are sent to the worker thread as messages rather
     * than calling processMessage here.
     */
    private IAtCmdProcessClientCallback mHalCallback = new IAtCmdProcessClientCallback.Stub() {
        @Override
        public void onCmdError(int error, short cmdIndex) {
            Log.e(TAG, "Callback from HAL: cmd erro cmdindex=" + cmdIndex + " error :" + error);
        }

        @Override
        public void onReceivedBootReq(short state, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedBootReq the mode is " + state);
            dispatchBostonBootRequest(state);
        }

        @Override
        public void onReceivedWifiStateReq(short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedWifiStateReq received");
            dispatchBostonWifiStateRequest();
        }


        @Override
        public void onReceivedBtStateReq(short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedBtStateReq received");
            dispatchBostonBtStateRequest();
        }

        // Caches the address for getRemoteDeviceBtMac before telling the event monitors.
        @Override
        public void onReceivedBtMac(String MAC) {
            Log.d(TAG, "Callback from HAL: onReceivedBtMac, mac:" + MAC);
            mRemoteDeviceBtMac = MAC;
            dispatchBostonBtMacRequest(MAC);
        }

        @Override
        public void onReceivedBatteryChange(BatteryInfo batteryInfo) {
            Log.d(TAG, "Callback from HAL: onBostonBatteryChange voltage=" + batteryInfo.voltage
                    + " soc="+ batteryInfo.soc + " state=" + batteryInfo.power_state
                    + " current=" + batteryInfo.current + " temp=" + batteryInfo.temp
                    + " health=" + batteryInfo.bat_state);

            BostonBatteryInfo info = new BostonBatteryInfo(batteryInfo.voltage,
                    batteryInfo.soc, batteryInfo.power_state, batteryInfo.current,
                    batteryInfo.temp, batteryInfo.bat_state);
            mBostonBatteryInfo = info;
            dispatchBostonBatteryChanged(info);
        }

        @Override
        public void onReceivedBattery(BatteryInfo batteryInfo, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedBattery received");
            if (batteryInfo != null) {
                BostonBatteryInfo info = new BostonBatteryInfo(batteryInfo.voltage,
                        batteryInfo.soc, batteryInfo.power_state, batteryInfo.current,
                        batteryInfo.temp, batteryInfo.bat_state);

                Log.d(TAG, "Callback from HAL: onReceivedBattery voltage=" + batteryInfo.voltage
                        + " soc="+ batteryInfo.soc + " state=" + batteryInfo.power_state
                        + " current=" + batteryInfo.current + " temp=" + batteryInfo.temp
                        + " health=" + batteryInfo.bat_state);
                mBostonBatteryInfo = info;
                processHalCallbackResult(cmdIndex, INVALID_VALUE, info);
            } else {
                processHalCallbackResult(cmdIndex, INVALID_VALUE, null);
            }
        }

        @Override
        public void onVerInfo(vendor.smartisan.hardware.atcmdprocess.V1_0.VerInfo verInfo) {
            Log.d(TAG, "Callback from HAL: onVerInfo version:" + "mcu="+ verInfo.mcu + " mcu_boot=" + verInfo.mcu_boot
                    + " scaler=" + verInfo.scaler + " amlogic=" + verInfo.amlogic
                    + " tp=" + verInfo.tp + " dp=" + verInfo.dp + " audio=" + verInfo.audio);
            mBostonVersionInfo = new BostonVersionInfo(verInfo.mcu,
                    verInfo.mcu_boot, verInfo.scaler, verInfo.amlogic,
                    verInfo.tp, verInfo.dp, verInfo.audio);
        }

        @Override
        public void onBacklightChange(int backlight, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onBacklightChange value is " + backlight);
            mBacklightValue = backlight;
            dispatchBostonBacklightChanged(backlight);
        }

        @Override
        public void onReceivedBostonScreenState(int state) {
            Log.d(TAG, "Callback from HAL: onReceivedBostonScreenState value is " + state);
            mScreenState = state;
            dispatchBostonScreenChanged(state);
            broadcastScreenStateChange(state);
            Log.d(TAG, "onReceivedBostonScreenState mVuartChannelConnected=" + mVuartChannelConnected
                    + " mWirelessChannelConnected=" + mWirelessChannelConnected
                    + " mHasSyncBacklightToBoston=" + mHasSyncBacklightToBoston
                    + " mBostonPlatform=" + mBostonPlatform
                    + " mScreenState=" + mScreenState);
            if (mHasSyncBacklightToBoston || mBostonPlatform) {
                return;
            }
            /*sync backlight value to boston*/
            if (mScreenState == 1) {
                // Only screen state 1 triggers the one-time push, and only off the accessory's own
                // platform.
                syncUserSettingsBacklightValue();
            }
        }

        @Override
        public void onAccData(AccData data, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onAccData data:" + "x="+ data.x + ", y=" + data.y + ", z=" + data.z);
            mAccData = data;
        }

        @Override
        public void onHallChange(HallData data, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onHallChange data:" + "hallKpd="+ data.hallKpd
                    + ", hallFlip=" + data.hallFlip + ", hallCapPen=" + data.hallCapPen);
            mHallData = new BostonHallData(data.hallKpd, data.hallFlip, data.hallCapPen);
            dispatchBostonHallChanged(mHallData);
            broadcastHallStateChange(mHallData);

        }

        @Override
        public void onReceivedSn(String sn) {
            Log.d(TAG, "Callback from HAL: onReceivedSn value:" + sn);
            // Caching a non-empty serial lets isHandshakeCompleted return true.
            mBostonSn = sn;
        }

        @Override
        public void onReceivedSid(String sid) {
            Log.d(TAG, "Callback from HAL: onReceivedSid value:" + sid);
            mBostonSid = sid;
        }

        @Override
        public void onReceivedTestMode(String mode, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedTestMode value:" + mode);
            if (mode != null) {
                processHalCallbackResult(cmdIndex, INVALID_VALUE, mode);
            } else {
                processHalCallbackResult(cmdIndex, INVALID_VALUE, null);
            }
        }

        @Override
        public void onReceivedSyncTime(long time, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedSyncTime value:" + time);
            dispatchBostonSyncTimeRequest(time);
        }

        @Override
        public void onReceivedUsbEvent(UsbEvt state) {
            Log.d(TAG, "Callback from HAL: onReceivedUsbEvent state:" + state);

            // Any dp_sts other than 1 counts as unplugged.
            boolean vuartConnected = state.dp_sts == VUART_PLUGIN;
            int chargeActivity = state.charge_sts;

            if (mVuartChannelConnected != vuartConnected) {
                mVuartChannelConnected = vuartConnected;
                handleBostonDeviceConnectionChanged();
                // Only the vuart link drives the charge controller; its connect and disconnect
                // register and unregister a receiver, so they must stay paired.
                if (!mBostonPlatform) {
                    if (mVuartChannelConnected) {
                        mBostonChargeControler.bostonVuartConnected();
                    } else {
                        mBostonChargeControler.bostonVuartDisconnected();
                    }
                }
                // On connect the worker thread is asked to set the wired screen mode; the queued
                // message has no replyTo, so no reply is sent.
                if (vuartConnected) {
                    Message msg = mServiceHandler.obtainMessage(10000);
                    msg.arg1 = BostonScreenMode.MODE_WIRE;
                    mServiceHandler.sendMessage(msg);
                }
            }

            // Unknown (-1) reports are ignored, so an unknown value neither overwrites a known
            // state nor triggers a broadcast.
            if (mChargeConnectState != chargeActivity
                    && chargeActivity != CHARGE_STATE_UNKNOWN) {
                mChargeConnectState = chargeActivity;
                broadcastChargeConnectionChanged();
            }
        }
        @Override
        public void onReceivedTemp(int temp1, int temp2) {
            Log.d(TAG, "Callback from HAL: onReceivedTemp boardTemperature1=" + temp1
                    + " boardTemperature2=" + temp2);
            mBoardTemperature1 = temp1;
            mBoardTemperature2 = temp2;
        }

        @Override
        public void onWirelessChannelChange(boolean connected) {
            Log.d(TAG, "Callback from HAL: onWirelessChannelChange connected:" + connected);
            if (mWirelessChannelConnected != connected) {
                mWirelessChannelConnected = connected;
                handleBostonDeviceConnectionChanged();
            }
        }

        @Override
        public void onReceivedMicMode(int mode, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedMicMode mode:" + mode);
            mBostonMicMode = mode;
            if (mode == 1 || mode == 0) {
                processHalCallbackResult(cmdIndex, mode, null);
            } else {
                processHalCallbackResult(cmdIndex, INVALID_VALUE, null);
            }
        }

        @Override
        public void onLightSensorData(int value, short seq_num) {
            Log.d(TAG, "Callback from HAL: onLightSensorData value:" + value);
        }

        @Override
        public void onReceivedType(String type) {
            Log.d(TAG, "Callback from HAL: onReceivedType type:" + type);
            mConnectedDeviceName = type;
        }

        @Override
        public void onReceivedScreenMode(int status, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedScreenMode status:" + status);
            dispatchBostonScreenStateRequest(status);
        }

        @Override
        public void onReceivedWifiStateChangeReq(int status, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedWifiStateChangeReq status:" + status);
            dispatchBostonTestEventListener(TEST_WIFI_EVENT, status, null);
        }

        @Override
        public void onReceivedWifiState(int status, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedWifiState status:" + status);
            if (status == 0
                    || status == 1
                    || status == -1) {
                processHalCallbackResult(cmdIndex, status, null);
            } else {
                processHalCallbackResult(cmdIndex, INVALID_VALUE, null);
            }
        }

        @Override
        public void onReceivedBtStateChangeReq(int status, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedBtStateChangeReq status:" + status);
            dispatchBostonTestEventListener(TEST_BT_EVENT, status, null);
        }

        @Override
        public void onReceivedBtState(int status, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedBtState status:" + status);
            if (status == 0
                    || status == 1
                    || status == -1) {
                mAmlogicBtState = status;
                processHalCallbackResult(cmdIndex, status, null);
            } else {
                processHalCallbackResult(cmdIndex, INVALID_VALUE, null);
            }
        }

        @Override
        public void onReceivedTransData(String cmdString, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedTransData data:" + cmdString);
            broadcastReceivedTransData(cmdString);
            dispatchBostonTestEventListener(TEST_STRING_EVENT, INVALID_VALUE, cmdString);
        }

        @Override
        public void onReceivedAmlogicStateReq(short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedAmlogicStateReq");
            dispatchAmlogicStateRequest(cmdIndex);
        }

        @Override
        public void onReceivedAmlogicState(int state) {
            Log.d(TAG, "Callback from HAL: onReceivedAmlogicState:" + state);
            if (state < AMLOGIC_STATE_IDLE
                    || state > AMLOGIC_STATE_INIT) {
                Log.e(TAG, "Received error amlogic state:" + state);
                return;
            }
            boolean isOldPowerOn = false;
            boolean isNewPowerOn = false;

            if (mAmlogicState == AMLOGIC_STATE_ACTIVE
                    || mAmlogicState == AMLOGIC_STATE_IDLE
                    || mAmlogicState == AMLOGIC_STATE_READY) {
                isOldPowerOn = true;
            }

            if (state == AMLOGIC_STATE_ACTIVE
                    || state == AMLOGIC_STATE_IDLE
                    || state == AMLOGIC_STATE_READY) {
                isNewPowerOn = true;
            }

            // For example, going from 2 (on) to 4 (off) broadcasts 0, while 1 to 3 stays on and
            // sends nothing.
            if (isOldPowerOn != isNewPowerOn) {
                broadcastAmlogicPowerState(state);
            } else if (mAmlogicState == INVALID_VALUE) {
                broadcastAmlogicPowerState(state);
            }
            mAmlogicState = state;
        }

        @Override
        public void onReceivedMmi1TestResult(String result, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedMmi1TestResult result:" + result);
            if (result != null && result.length() > 0) {
                Bundle data = new Bundle();
                data.putString("mmi1_results", result);
                processHalCallbackResult(cmdIndex, INVALID_VALUE, data);
            } else {
                processHalCallbackResult(cmdIndex, INVALID_VALUE, null);
            }
        }

        @Override
        public void onReceivedPtTestResult(String result, short cmdIndex) {
            Log.d(TAG, "Callback from HAL: onReceivedPtTestResult result:" + result);
            if (result != null && result.length() > 0) {
                Bundle data = new Bundle();
                data.putString("pt_results", result);
                processHalCallbackResult(cmdIndex, INVALID_VALUE, data);
            } else {
                processHalCallbackResult(cmdIndex, INVALID_VALUE, null);
            }
        }
    };
    /* Syncing user settings(backlight value) to boston at first time. */
    private void syncUserSettingsBacklightValue() {
        // Queues a backlight command on the worker thread using the stored user brightness
        // converted to device units; the default 80 becomes 949.
        Message msg = mServiceHandler.obtainMessage(10001);
        int backLight = getPersistBacklight();
        msg.arg1 = calculateBrightnessMcuValue(backLight);
        mServiceHandler.sendMessage(msg);
        // The flag is set when the command is queued, not when the HAL accepts it, so a failed set
        // is not retried on this connection.
        mHasSyncBacklightToBoston = true;
    }

    /* Get user settings(backlight value) from system settings. */
    private int getPersistBacklight() {
        // Returns 80 when the setting has never been written.
        return Settings.Global.getInt(
                getContentResolver(), PERSIST_BRIGHTNESS, DEFAULT_BACKLIGHT_VALUE);
    }

    /**
     * Retries getCasthalDaemon after HAL death until it succeeds or the count runs out.
     */
    private class RetryHalThread extends Thread {
        private int countNum;
        private long delayTime;

        RetryHalThread(int count, long delay) {
            countNum = count;
            delayTime = delay;
        }

        @Override
        public void run() {
            // Sleeps before every attempt, including the first, giving the HAL time to restart; an
            // interrupt only cuts one wait short.
            while (countNum > 0 && mDaemon == null) {
                --countNum;
                try {
                    sleep(delayTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mDaemon = getCasthalDaemon();
            }
        }
    }

    /**
     * Treats the device as identified once any of the sid, serial or device name is non-empty.
     */
    private boolean isHandshakeCompleted() {
        return !TextUtils.isEmpty(mBostonSid)
                || !TextUtils.isEmpty(mBostonSn)
                || !TextUtils.isEmpty(mConnectedDeviceName);
    }

    /**
     * Reacts to either channel changing. While one is up it may push the backlight and queues a
     * hall query. When both are down it clears the cached device state off the accessory's own
     * platform. The connection broadcast is sent in both cases.
     */
    private void handleBostonDeviceConnectionChanged() {
        Log.d(TAG, "handleBostonDeviceConnectionChanged mVuartChannelConnected=" + mVuartChannelConnected
                + " mWirelessChannelConnected=" + mWirelessChannelConnected
                + " mHasSyncBacklightToBoston=" + mHasSyncBacklightToBoston
                + " mBostonPlatform=" + mBostonPlatform
                + " mScreenState=" + mScreenState);
        if (mVuartChannelConnected || mWirelessChannelConnected) {
            // Pushed only over the wired link and after identification; otherwise
            // onReceivedBostonScreenState can push it when the screen reports state 1.
            if (!mHasSyncBacklightToBoston && !mBostonPlatform && mVuartChannelConnected) {
                if (isHandshakeCompleted()) {
                    syncUserSettingsBacklightValue();
                }
            }
            // Queued without a replyTo, so the query runs but no reply message is sent.
            Message getHallMsg = mServiceHandler.obtainMessage(10009);
            mServiceHandler.sendMessage(getHallMsg);
        } else {
            // Cleared even on the accessory's own platform, although cached values are kept there.
            mHasSyncBacklightToBoston = false;
            if (!mBostonPlatform) {
                resetSavedBostonStateValues();
            }
        }
        broadcastConnectionChange();
    }
    /**
     * Sticky broadcast of the cached charge state.
     */
    private void broadcastChargeConnectionChanged() {
        Intent broadcastIntent =
            new Intent("smartisan.intent.action.BOSTON_CHARGE_CONNECTION_STATE");
        broadcastIntent.putExtra("smartisan.intent.action.extra.CHARGE_STATE", mChargeConnectState);
        mContext.sendStickyBroadcast(broadcastIntent);
    }

    /**
     * Sends a Bluetooth state request to every monitor. beginBroadcast and finishBroadcast must
     * stay paired, and a RemoteException from one listener is logged so the rest are still called.
     */
    private void dispatchBostonBtStateRequest() {
        int N = mCasthalEventMonitors.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IBostonCasthalEventListener casthalEventListener = mCasthalEventMonitors.getBroadcastItem(i);
            if (casthalEventListener != null) {
                try {
                    casthalEventListener.onReceivedBtStateRequest();
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonBootRequest excepion: " + e.toString());
                }
            }
        }
        mCasthalEventMonitors.finishBroadcast();
    }

    /**
     * Sends the address to each monitor, with the same per-listener error handling.
     */
    private void dispatchBostonBtMacRequest(String remoteBtMac) {
        int N = mCasthalEventMonitors.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IBostonCasthalEventListener casthalEventListener = mCasthalEventMonitors.getBroadcastItem(i);
            if (casthalEventListener != null) {
                try {
                    casthalEventListener.onReceivedBtMac(remoteBtMac);
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonBootRequest excepion: " + e.toString());
                }
            }
        }
        mCasthalEventMonitors.finishBroadcast();
    }
    /**
     * Sends a Wi-Fi state request to each monitor.
     */
    private void dispatchBostonWifiStateRequest() {
        int N = mCasthalEventMonitors.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IBostonCasthalEventListener casthalEventListener = mCasthalEventMonitors.getBroadcastItem(i);
            if (casthalEventListener != null) {
                try {
                    casthalEventListener.onReceivedWifiStateRequest();
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonBootRequest excepion: " + e.toString());
                }
            }
        }
        mCasthalEventMonitors.finishBroadcast();
    }
    /**
     * Sends the boot mode received from the HAL to each monitor.
     */
    private void dispatchBostonBootRequest(short mode) {
        int N = mCasthalEventMonitors.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IBostonCasthalEventListener casthalEventListener = mCasthalEventMonitors.getBroadcastItem(i);
            if (casthalEventListener != null) {
                try {
                    casthalEventListener.onReceivedBootReq(mode);
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonBootRequest excepion: " + e.toString());
                }
            }
        }
        mCasthalEventMonitors.finishBroadcast();
    }

    /**
     * Sends the device's time value to each monitor.
     */
    private void dispatchBostonSyncTimeRequest(long time) {
        int N = mCasthalEventMonitors.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IBostonCasthalEventListener casthalEventListener = mCasthalEventMonitors.getBroadcastItem(i);
            if (casthalEventListener != null) {
                try {
                    casthalEventListener.onReceivedSyncTime(time);
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonSyncTimeRequest excepion: " + e.toString());
                }
            }
        }
        mCasthalEventMonitors.finishBroadcast();
    }

    /**
     * Sends the screen mode status to each monitor.
     */
    private void dispatchBostonScreenStateRequest(int screenState) {
        int N = mCasthalEventMonitors.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IBostonCasthalEventListener casthalEventListener = mCasthalEventMonitors.getBroadcastItem(i);
            if (casthalEventListener != null) {
                try {
                    casthalEventListener.onReceivedScreenModeChanged(screenState);
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonBootRequest excepion: " + e.toString());
                }
            }
        }
        mCasthalEventMonitors.finishBroadcast();
    }

    /**
     * Gives each battery listener the same BostonBatteryInfo instance that is cached.
     */
    private void dispatchBostonBatteryChanged(BostonBatteryInfo info) {
        int N = mBatteryChangeListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IBatteryChangeListener batteryChangeListener = mBatteryChangeListeners.getBroadcastItem(i);
            if (batteryChangeListener != null) {
                try {
                    batteryChangeListener.onBatteryInfo(info);
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonBatteryChanged excepion: " + e.toString());
                }
            }
        }
        mBatteryChangeListeners.finishBroadcast();
    }

    /**
     * Sends a sensor state to every sensor listener with the same broadcast pairing.
     */
    private void dispatchBostonSensorStateChanged(BostonSensorState sensorState) {
        int N = mSensorStateChangeListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            ISensorStateChangeListener sensorStateChangeListener = mSensorStateChangeListeners.getBroadcastItem(i);
            if (sensorStateChangeListener != null) {
                try {
                    sensorStateChangeListener.onSensorState(sensorState);
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonSensorStateChanged excepion: " + e.toString());
                }
            }
        }
        mSensorStateChangeListeners.finishBroadcast();
    }

    /**
     * Gives each hall listener the same BostonHallData instance that is cached.
     */
    private void dispatchBostonHallChanged(BostonHallData hallData) {
        int N = mHallChangeListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IHallChangeListener hallChangeListener = mHallChangeListeners.getBroadcastItem(i);
            if (hallChangeListener != null) {
                try {
                    hallChangeListener.onHallAvailable(hallData);
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonHallChanged excepion: " + e.toString());
                }
            }
        }
        mHallChangeListeners.finishBroadcast();
    }
    /**
     * Sends the backlight value in device units to each listener.
     */
    private void dispatchBostonBacklightChanged(int backlightValue) {
        int N = mBacklightChangeListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IBacklightChangeListener backlightChangeListener = mBacklightChangeListeners.getBroadcastItem(i);
            if (backlightChangeListener != null) {
                try {
                    backlightChangeListener.onBackLightChanged(backlightValue);
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonBacklightChanged excepion: " + e.toString());
                }
            }
        }
        mBacklightChangeListeners.finishBroadcast();
    }

    /**
     * Sends the screen state to each screen listener.
     */
    private void dispatchBostonScreenChanged(int screenValue) {
        int N = mScreenChangeListeners.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IScreenChangeListener screenChangeListener = mScreenChangeListeners.getBroadcastItem(i);
            if (screenChangeListener != null) {
                try {
                    screenChangeListener.onScreenChanged(screenValue);
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonScreenChanged excepion: " + e.toString());
                }
            }
        }
        mScreenChangeListeners.finishBroadcast();
    }

    /**
     * Picks the callback from testEvent: 0 sends testValue as a Wi-Fi request, 1 as a Bluetooth
     * request, and any other value sends cmdString, whose int argument is not used.
     */
    private void dispatchBostonTestEventListener(int testEvent, int testValue, String cmdString) {
        int listenerCount = mBostonTestEventListener.beginBroadcast();
        for (int i = 0; i < listenerCount; i++) {
            IBostonTestEventListener testEventListener =
                mBostonTestEventListener.getBroadcastItem(i);
            if (testEventListener != null) {
                try {
                    if (testEvent == TEST_WIFI_EVENT) {
                        testEventListener.onReceivedWifiStateChangeReq(testValue);
                    } else if (testEvent == TEST_BT_EVENT) {
                        testEventListener.onReceivedBtStateChangeReq(testValue);
                    } else {
                        testEventListener.onReceivedCmdString(cmdString);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchBostonTestEventListener excepion: " + e.toString());
                }
            }
        }
        mBostonTestEventListener.finishBroadcast();
    }

    /**
     * Sends a parameterless state request to each monitor; cmdIndex is not passed on.
     */
    private void dispatchAmlogicStateRequest(short cmdIndex) {
        int N = mCasthalEventMonitors.beginBroadcast();
        for (int i = 0; i < N; i++) {
            IBostonCasthalEventListener casthalEventListener = mCasthalEventMonitors.getBroadcastItem(i);
            if (casthalEventListener != null) {
                try {
                    casthalEventListener.onReceivedAmlogicStateReq();
                } catch (RemoteException e) {
                    Log.e(TAG, "dispatchAmlogicStateRequest excepion: " + e.toString());
                }
            }
        }
        mCasthalEventMonitors.finishBroadcast();
    }
}
