/*
 * Callback contract the HAL uses to push accessory events and command answers to its client.
 * Methods taking a cmdIndex answer an earlier command; the rest report unsolicited events such as
 * battery changes, the USB link, temperatures and the wireless channel. Stub is the client-side
 * base: it returns itself from queryLocalInterface only for this interface's name, reports death
 * links as made without keeping them, and ignores onTransact. Calls therefore reach it only as
 * direct Java calls, never through a marshalled transaction.
 */
package vendor.smartisan.hardware.atcmdprocess.V1_0;

import android.os.HwBinder;
import android.os.HwParcel;
import android.os.IHwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

/**
 * What the HAL reports to its client: accessory events, and answers carrying the cmdIndex of the
 * command that asked.
 */
public interface IAtCmdProcessClientCallback extends IHwInterface {
    /**
     * Full HIDL name; Stub.queryLocalInterface compares descriptors against it exactly.
     */
    String kInterfaceName = "vendor.smartisan.hardware.atcmdprocess@1.0::IAtCmdProcessClientCallback";

    void onCmdError(int error, short cmdIndex) throws RemoteException;

    void onReceivedBootReq(short state, short cmdIndex) throws RemoteException;

    void onReceivedWifiStateReq(short cmdIndex) throws RemoteException;

    void onReceivedBtStateReq(short cmdIndex) throws RemoteException;

    void onReceivedBtMac(String mac) throws RemoteException;

    /**
     * Unsolicited battery report with no cmdIndex, unlike onReceivedBattery, which answers a
     * getBatteryInfo command.
     */
    void onReceivedBatteryChange(BatteryInfo batteryInfo) throws RemoteException;

    void onReceivedBattery(BatteryInfo batteryInfo, short cmdIndex) throws RemoteException;

    void onVerInfo(VerInfo verInfo) throws RemoteException;

    void onBacklightChange(int backlight, short cmdIndex) throws RemoteException;

    void onReceivedBostonScreenState(int state) throws RemoteException;

    void onAccData(AccData data, short cmdIndex) throws RemoteException;

    void onHallChange(HallData data, short cmdIndex) throws RemoteException;

    void onReceivedSn(String sn) throws RemoteException;

    void onReceivedSid(String sid) throws RemoteException;

    void onReceivedTestMode(String mode, short cmdIndex) throws RemoteException;

    void onReceivedSyncTime(long time, short cmdIndex) throws RemoteException;

    void onReceivedUsbEvent(UsbEvt state) throws RemoteException;

    void onReceivedTemp(int temp1, int temp2) throws RemoteException;

    void onWirelessChannelChange(boolean connected) throws RemoteException;

    void onReceivedMicMode(int mode, short cmdIndex) throws RemoteException;

    void onLightSensorData(int value, short seqNum) throws RemoteException;

    void onReceivedType(String type) throws RemoteException;

    void onReceivedScreenMode(int status, short cmdIndex) throws RemoteException;

    void onReceivedWifiStateChangeReq(int status, short cmdIndex) throws RemoteException;

    void onReceivedWifiState(int status, short cmdIndex) throws RemoteException;

    void onReceivedBtStateChangeReq(int status, short cmdIndex) throws RemoteException;

    void onReceivedBtState(int status, short cmdIndex) throws RemoteException;

    void onReceivedTransData(String cmdString, short cmdIndex) throws RemoteException;

    void onReceivedAmlogicStateReq(short cmdIndex) throws RemoteException;

    void onReceivedAmlogicState(int state) throws RemoteException;

    void onReceivedMmi1TestResult(String result, short cmdIndex) throws RemoteException;

    void onReceivedPtTestResult(String result, short cmdIndex) throws RemoteException;

    /** The client's side of the callback; the HAL calls it in-process, so nothing is marshalled. */
    abstract class Stub extends HwBinder implements IAtCmdProcessClientCallback {
        @Override
        public IHwBinder asBinder() {
            return this;
        }

        @Override
        public IHwInterface queryLocalInterface(String descriptor) {
            // Any other descriptor, null included, yields null, because equals on a non-null
            // string is false for null.
            return kInterfaceName.equals(descriptor) ? this : null;
        }

        @Override
        public boolean linkToDeath(IHwBinder.DeathRecipient recipient, long cookie) {
            // Returns true without storing the recipient, so no death notice is ever delivered
            // through it.
            return true;
        }

        @Override
        public boolean unlinkToDeath(IHwBinder.DeathRecipient recipient) {
            return true;
        }

        /**
         * Empty body: a transaction that arrives through hwbinder is dropped and its reply left
         * unwritten.
         */
        @Override
        public void onTransact(int code, HwParcel request, HwParcel reply, int flags) {
        }
    }
}
