package android.casthal;

import android.casthal.BostonVersionInfo;
import android.casthal.IBacklightChangeListener;
import android.casthal.IBatteryChangeListener;
import android.casthal.IBostonCasthalEventListener;
import android.casthal.IBostonTestEventListener;
import android.casthal.IHallChangeListener;
import android.casthal.IScreenChangeListener;
import android.casthal.ISensorStateChangeListener;
import android.os.Messenger;

/** The cast-screen service's binder interface, published as "casthalservice". */
interface ICasthalManager {
    Messenger getCasthalServiceMessenger(String packageName);
    int getScreenMode();
    BostonVersionInfo getBostonVersionInfo();
    String getRemoteDeviceBtMac();
    String getBostonSn();
    String getBostonSid();
    String getBostonName();
    boolean isBostonConnected();
    boolean isVuartConnected();
    boolean isBostonChargerConnected();
    boolean hasWirelessCapabilitie();
    boolean isKeyboardConnected();
    boolean isAmlogicPowerOn();
    int getBacklight();
    int getScreenState();
    void registerCasthalEventMonitor(IBostonCasthalEventListener listener);
    void unregisterCasthalEventMonitor(IBostonCasthalEventListener listener);
    void registerBatteryChangeListener(IBatteryChangeListener listener);
    void unregisterBatteryChangeListener(IBatteryChangeListener listener);
    void registerSensorStateChangeListener(ISensorStateChangeListener listener);
    void unregisterSensorStateChangeListener(ISensorStateChangeListener listener);
    void registerHallChangeListener(IHallChangeListener listener);
    void unregisterHallChangeListener(IHallChangeListener listener);
    void registerBacklightChangeListener(IBacklightChangeListener listener);
    void unregisterBacklightChangeListener(IBacklightChangeListener listener);
    void registerScreenChangeListener(IScreenChangeListener listener);
    void unregisterScreenChangeListener(IScreenChangeListener listener);
    void registerBostonTestEventListener(IBostonTestEventListener listener);
    void unregisterBostonTestEventListener(IBostonTestEventListener listener);
}
