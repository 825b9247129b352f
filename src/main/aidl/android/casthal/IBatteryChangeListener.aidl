package android.casthal;

import android.casthal.BostonBatteryInfo;

interface IBatteryChangeListener {
    void onBatteryInfo(in BostonBatteryInfo info);
}
