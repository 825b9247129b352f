// Stand-in for the HAL daemon (a device), under Robolectric; README names it.
package com.bytedance.casthal.stubs;

import android.os.HwBinder;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vendor.smartisan.hardware.atcmdprocess.V1_0.BatteryInfo;
import vendor.smartisan.hardware.atcmdprocess.V1_0.HallData;
import vendor.smartisan.hardware.atcmdprocess.V1_0.IAtCmdProcess;
import vendor.smartisan.hardware.atcmdprocess.V1_0.IAtCmdProcessClientCallback;
import vendor.smartisan.hardware.atcmdprocess.V1_0.UsbEvt;
import vendor.smartisan.hardware.atcmdprocess.V1_0.VerInfo;

/**
 * Stand-in for the HAL daemon (vendor.smartisan.hardware.atcmdprocess@1.0::IAtCmdProcess/default),
 * which on a device talks to the cast-screen accessory over its serial link. It registers itself
 * with hwservicemanager, keeps its client's callback, answers each command with {@link #status}
 * and keeps the value a command set in {@link #values}; get commands and setMicMode are answered
 * through the callback, from the daemon's own thread as the HAL's binder thread does. On
 * shakeHands it reports the accessory it stands for. Tests and the host example set its values and
 * play device events through {@link #callback}.
 */
public final class AtCmdProcessDaemon extends HwBinder implements IAtCmdProcess {
    private static final String TAG = "AtCmdProcessDaemon";

    /** The status every command answers with; a command refused keeps no value. */
    public volatile int status = 0;
    /**
     * What the accessory holds, by name: "screenMode", "backlight", "phoneWifiState",
     * "phoneBtState", "testMode", "time", "ip", "fwUpgrade", "bootMode", "micMode", "wifiState",
     * "btState", "reset", "trans", "phoneAmlogicState", "ageTestResult", "pairedBtMac" as set by
     * commands, and "battery", "hall", "mmi1", "pt" as the accessory measures them.
     */
    public final Map<String, Object> values = new ConcurrentHashMap<>();
    public volatile IAtCmdProcessClientCallback callback;

    /** The accessory it stands for, reported on shakeHands. */
    public String sn = "DT2003C0000001";
    public String sid = "5A1D0001";
    public String type = "DT2003C";
    public final VerInfo verInfo = new VerInfo();
    public final UsbEvt usb = new UsbEvt();

    private final ExecutorService mBinderThread = Executors.newSingleThreadExecutor();
    private IHwBinder.DeathRecipient mDeathRecipient;
    private long mDeathCookie;
    private long mNextClientId = 1;

    public AtCmdProcessDaemon() throws RemoteException {
        verInfo.mcu = "MCU-1.0.3";
        verInfo.mcu_boot = "BOOT-1.0.0";
        verInfo.scaler = "SCALER-2.1";
        verInfo.amlogic = "AML-3.0.12-USER-20200601";
        verInfo.tp = "TP-0.9";
        verInfo.dp = "DP-1.4";
        verInfo.audio = "AUDIO-1.1";
        usb.dp_sts = 1;
        usb.charge_sts = 0;
        BatteryInfo battery = new BatteryInfo();
        battery.voltage = 3950;
        battery.soc = 76;
        battery.power_state = 2;
        battery.current = 420;
        battery.temp = 290;
        battery.bat_state = 1;
        values.put("battery", battery);
        values.put("hall", new HallData());
        values.put("wifiState", 1);
        values.put("btState", 1);
        values.put("micMode", 0);
        values.put("mmi1", "key:pass,tp:pass");
        values.put("pt", "pt:pass");
        registerService("default");
    }

    /** The daemon dies: its client's death recipient hears of it and the callback is gone. */
    public void die() {
        callback = null;
        mDeathRecipient.serviceDied(mDeathCookie);
    }

    /** What the client hears from the daemon. */
    public interface Event {
        void to(IAtCmdProcessClientCallback client) throws RemoteException;
    }

    /**
     * Plays a device event through the kept callback, from the daemon's own thread, and waits
     * until the client has taken it; what the client throws comes out here.
     */
    public void play(Event event) throws Exception {
        IAtCmdProcessClientCallback client = callback;
        try {
            mBinderThread.submit(() -> {
                event.to(client);
                return null;
            }).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Exception) throw (Exception) e.getCause();
            throw (Error) e.getCause();
        }
    }

    /** Waits until every answer queued so far has reached the client. */
    public void settle() throws Exception {
        mBinderThread.submit(() -> { }).get();
    }

    private void answer(Event answer) {
        IAtCmdProcessClientCallback client = callback;
        if (client == null) return;
        mBinderThread.execute(() -> {
            try {
                answer.to(client);
            } catch (RemoteException e) {
                Log.e(TAG, "client callback failed", e);
            }
        });
    }

    private int set(String name, Object value) {
        if (status == 0) values.put(name, value);
        return status;
    }

    @Override
    public IHwBinder asBinder() {
        return this;
    }

    @Override
    public IHwInterface queryLocalInterface(String descriptor) {
        return kInterfaceName.equals(descriptor) ? this : null;
    }

    @Override
    public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
        mDeathRecipient = recipient;
        mDeathCookie = cookie;
        return true;
    }

    @Override
    public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
        mDeathRecipient = null;
        return true;
    }

    @Override
    public void onTransact(int code, HwParcel request, HwParcel reply, int flags) {
    }

    @Override
    public synchronized long setNotify(IAtCmdProcessClientCallback client) {
        callback = client;
        return mNextClientId++;
    }

    @Override
    public void shakeHands() {
        answer(client -> {
            client.onReceivedSn(sn);
            client.onReceivedSid(sid);
            client.onReceivedType(type);
            client.onVerInfo(verInfo);
            client.onReceivedUsbEvent(usb);
        });
    }

    @Override
    public int setScreenMode(int mode, short cmdIndex) {
        return set("screenMode", mode);
    }

    @Override
    public int setBacklight(int backlight, short cmdIndex) {
        return set("backlight", backlight);
    }

    @Override
    public void getBatteryInfo(short cmdIndex) {
        answer(client -> client.onReceivedBattery((BatteryInfo) values.get("battery"), cmdIndex));
    }

    @Override
    public int notifyAmlogicWifiState(int state, short cmdIndex) {
        return set("phoneWifiState", state);
    }

    @Override
    public int notifyAmlogicBtState(int state, short cmdIndex) {
        return set("phoneBtState", state);
    }

    @Override
    public int setTestMode(int mode, short cmdIndex) {
        return set("testMode", mode);
    }

    @Override
    public int syncTime(long time, short cmdIndex) {
        return set("time", time);
    }

    @Override
    public void getHallData(short cmdIndex) {
        answer(client -> client.onHallChange((HallData) values.get("hall"), cmdIndex));
    }

    @Override
    public int notifyCasthalIp(String address) {
        return set("ip", address);
    }

    @Override
    public int setFwUpgrade(short cmdIndex) {
        return set("fwUpgrade", true);
    }

    @Override
    public int setAmlogicBootMode(short mode, short cmdIndex) {
        return set("bootMode", mode);
    }

    @Override
    public void setMicMode(int mode, short cmdIndex) {
        set("micMode", mode);
        getMicMode(cmdIndex);
    }

    @Override
    public int setAmlogicWifiState(int state, short cmdIndex) {
        return set("wifiState", state);
    }

    @Override
    public void getAmlogicWifiState(short cmdIndex) {
        answer(client -> client.onReceivedWifiState((Integer) values.get("wifiState"), cmdIndex));
    }

    @Override
    public int setAmlogicBtState(int state, short cmdIndex) {
        return set("btState", state);
    }

    @Override
    public void getAmlogicBtState(short cmdIndex) {
        answer(client -> client.onReceivedBtState((Integer) values.get("btState"), cmdIndex));
    }

    @Override
    public int setBostonReset(short cmdIndex) {
        return set("reset", true);
    }

    @Override
    public int trans(String cmdString, short cmdIndex) {
        return set("trans", cmdString);
    }

    @Override
    public int notifyAmlogicState(int state, short cmdIndex) {
        return set("phoneAmlogicState", state);
    }

    @Override
    public int sendAgeTestResult(String result, short cmdIndex) {
        return set("ageTestResult", result);
    }

    @Override
    public void getMmi1TestResult(short cmdIndex) {
        answer(client -> client.onReceivedMmi1TestResult((String) values.get("mmi1"), cmdIndex));
    }

    @Override
    public void getPtTestResult(short cmdIndex) {
        answer(client -> client.onReceivedPtTestResult((String) values.get("pt"), cmdIndex));
    }

    @Override
    public int setPairedBtMac(String mac, short cmdIndex) {
        return set("pairedBtMac", mac);
    }

    @Override
    public void getMicMode(short cmdIndex) {
        answer(client -> client.onReceivedMicMode((Integer) values.get("micMode"), cmdIndex));
    }
}
