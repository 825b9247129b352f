package android.casthal;

import android.casthal.BostonSensorState;

interface ISensorStateChangeListener {
    void onSensorState(in BostonSensorState sensorState);
}
