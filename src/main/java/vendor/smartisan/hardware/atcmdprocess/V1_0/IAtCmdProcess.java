package vendor.smartisan.hardware.atcmdprocess.V1_0;

import android.os.HwBinder;
import android.os.IHwInterface;
import android.os.RemoteException;

/**
 * The accessory's AT command HAL. Commands carry a cmdIndex that the HAL hands back in the
 * callback answering them; a command returning int answers with its status (0 for success).
 */
public interface IAtCmdProcess extends IHwInterface {
    String kInterfaceName = "vendor.smartisan.hardware.atcmdprocess@1.0::IAtCmdProcess";

    /** The "default" instance from hwservicemanager; reached in-process through its binder. */
    static IAtCmdProcess getService() throws RemoteException {
        // queryLocalInterface gives null unless the binder is local, so a HAL in another process
        // yields null here, not a proxy.
        return (IAtCmdProcess) HwBinder.getService(kInterfaceName, "default")
                .queryLocalInterface(kInterfaceName);
    }

    /** Hands the HAL its client callback; returns the HAL's id for this client. */
    long setNotify(IAtCmdProcessClientCallback callback) throws RemoteException;

    void shakeHands() throws RemoteException;

    /**
     * cmdIndex is a short, so a counter feeding it wraps past 32767 to negative values.
     */
    int setScreenMode(int mode, short cmdIndex) throws RemoteException;

    int setBacklight(int backlight, short cmdIndex) throws RemoteException;

    /**
     * Returns nothing; the answer comes only through the callback, carrying this cmdIndex.
     */
    void getBatteryInfo(short cmdIndex) throws RemoteException;

    int notifyAmlogicWifiState(int state, short cmdIndex) throws RemoteException;

    int notifyAmlogicBtState(int state, short cmdIndex) throws RemoteException;

    int setTestMode(int mode, short cmdIndex) throws RemoteException;

    int syncTime(long time, short cmdIndex) throws RemoteException;

    void getHallData(short cmdIndex) throws RemoteException;

    /**
     * Unlike the commands around it, this one takes no cmdIndex, so only its returned status
     * answers it.
     */
    int notifyCasthalIp(String address) throws RemoteException;

    int setFwUpgrade(short cmdIndex) throws RemoteException;

    int setAmlogicBootMode(short mode, short cmdIndex) throws RemoteException;

    void setMicMode(int mode, short cmdIndex) throws RemoteException;

    int setAmlogicWifiState(int state, short cmdIndex) throws RemoteException;

    void getAmlogicWifiState(short cmdIndex) throws RemoteException;

    int setAmlogicBtState(int state, short cmdIndex) throws RemoteException;

    void getAmlogicBtState(short cmdIndex) throws RemoteException;

    int setBostonReset(short cmdIndex) throws RemoteException;

    int trans(String cmdString, short cmdIndex) throws RemoteException;

    int notifyAmlogicState(int state, short cmdIndex) throws RemoteException;

    int sendAgeTestResult(String result, short cmdIndex) throws RemoteException;

    void getMmi1TestResult(short cmdIndex) throws RemoteException;

    void getPtTestResult(short cmdIndex) throws RemoteException;

    int setPairedBtMac(String mac, short cmdIndex) throws RemoteException;

    void getMicMode(short cmdIndex) throws RemoteException;
}
