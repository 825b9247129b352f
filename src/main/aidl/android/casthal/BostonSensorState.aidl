package android.casthal; parcelable BostonSensorState;
