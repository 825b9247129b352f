package android.casthal; parcelable BostonHallData;
