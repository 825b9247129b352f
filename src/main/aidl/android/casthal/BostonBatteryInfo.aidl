package android.casthal; parcelable BostonBatteryInfo;
