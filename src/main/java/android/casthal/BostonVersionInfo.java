/*
 * Immutable set of seven firmware version strings carried across binder. writeToParcel writes them
 * in constructor order, and CREATOR reads them back in that same order. A field that is added or
 * moved must therefore change in the constructor, writeToParcel and createFromParcel together.
 * Only the Amlogic version has a getter.
 */
package android.casthal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The accessory's firmware versions: MCU, MCU boot loader, scaler, Amlogic, touch panel, DP and
 * audio.
 */
public final class BostonVersionInfo implements Parcelable {
    private final String mMcuVersion;
    private final String mMcuBootVersion;
    private final String mScalerVersion;
    private final String mAmlogicVersion;
    private final String mTpVersion;
    private final String mDpVersion;
    private final String mAudioVersion;

    public BostonVersionInfo(String mcuVersion, String mcuBootVersion, String scalerVersion,
            String amlogicVersion, String tpVersion, String dpVersion, String audioVersion) {
        mMcuVersion = mcuVersion;
        mMcuBootVersion = mcuBootVersion;
        mScalerVersion = scalerVersion;
        mAmlogicVersion = amlogicVersion;
        mTpVersion = tpVersion;
        mDpVersion = dpVersion;
        mAudioVersion = audioVersion;
    }

    public String getAmlogicVersion() {
        return mAmlogicVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString returns it as null, so a version that is
        // not known survives the trip as null rather than failing.
        dest.writeString(mMcuVersion);
        dest.writeString(mMcuBootVersion);
        dest.writeString(mScalerVersion);
        dest.writeString(mAmlogicVersion);
        dest.writeString(mTpVersion);
        dest.writeString(mDpVersion);
        dest.writeString(mAudioVersion);
    }

    public static final Creator<BostonVersionInfo> CREATOR = new Creator<BostonVersionInfo>() {
        @Override
        public BostonVersionInfo createFromParcel(Parcel in) {
            // Left-to-right argument evaluation matches the seven reads to the constructor
            // parameters in writing order, from MCU through audio.
            return new BostonVersionInfo(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public BostonVersionInfo[] newArray(int size) {
            return new BostonVersionInfo[size];
        }
    };
}
