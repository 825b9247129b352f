package android.casthal;

import android.casthal.BostonHallData;

interface IHallChangeListener {
    void onHallAvailable(in BostonHallData hallData);
}
