/*
 * Immutable battery snapshot that crosses binder as six ints. writeToParcel writes voltage, soc,
 * power state, current, temperature and battery state in that order, and CREATOR reads them back
 * in the same order into the constructor, so the two orders must always change together.
 */
package android.casthal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The accessory's battery as the HAL reports it, handed to battery listeners and to clients that
 * ask for it.
 */
public final class BostonBatteryInfo implements Parcelable {
    private final int mVoltage;
    private final int mSoc;
    private final int mPowerState;
    private final int mCurrent;
    private final int mTemp;
    private final int mBatState;

    public BostonBatteryInfo(int voltage, int soc, int powerState, int current, int temp,
            int batState) {
        mVoltage = voltage;
        mSoc = soc;
        mPowerState = powerState;
        mCurrent = current;
        mTemp = temp;
        mBatState = batState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format: readers that unpack the parcel by position, as the
        // service tests do when they take voltage and then soc, depend on it.
        dest.writeInt(mVoltage);
        dest.writeInt(mSoc);
        dest.writeInt(mPowerState);
        dest.writeInt(mCurrent);
        dest.writeInt(mTemp);
        dest.writeInt(mBatState);
    }

    public static final Creator<BostonBatteryInfo> CREATOR = new Creator<BostonBatteryInfo>() {
        @Override
        public BostonBatteryInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the six reads fill voltage, soc,
            // powerState, current, temp and batState in the order they were written.
            return new BostonBatteryInfo(in.readInt(), in.readInt(), in.readInt(), in.readInt(),
                    in.readInt(), in.readInt());
        }

        @Override
        public BostonBatteryInfo[] newArray(int size) {
            return new BostonBatteryInfo[size];
        }
    };
}
