package android.casthal; parcelable BostonVersionInfo;
