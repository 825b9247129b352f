/*
 * Immutable snapshot of three hall readings sent across binder as three ints, written and read in
 * hall 1, 2, 3 order. Only hall 1 has a getter, so the other two readings can be reached only by
 * reading the parcel by position.
 */
package android.casthal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The accessory's three hall sensors (keyboard, flip, pen); hall 1, the keyboard's, reads 0 when
 * the keyboard is attached.
 */
public final class BostonHallData implements Parcelable {
    private final int mHall1Value;
    private final int mHall2Value;
    private final int mHall3Value;

    public BostonHallData(int hall1Value, int hall2Value, int hall3Value) {
        mHall1Value = hall1Value;
        mHall2Value = hall2Value;
        mHall3Value = hall3Value;
    }

    public int getHall1Value() {
        return mHall1Value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mHall1Value);
        dest.writeInt(mHall2Value);
        dest.writeInt(mHall3Value);
    }

    public static final Creator<BostonHallData> CREATOR = new Creator<BostonHallData>() {
        @Override
        public BostonHallData createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the three reads land back in hall1, hall2,
            // hall3 order, matching writeToParcel.
            return new BostonHallData(in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public BostonHallData[] newArray(int size) {
            return new BostonHallData[size];
        }
    };
}
