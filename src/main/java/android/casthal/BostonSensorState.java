package android.casthal;

import android.os.Parcel;
import android.os.Parcelable;

/** A sensor state change for sensor listeners; the service reports no fields in it. */
public final class BostonSensorState implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, so createFromParcel must read nothing; any field added needs both sides
     * changed together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<BostonSensorState> CREATOR = new Creator<BostonSensorState>() {
        @Override
        public BostonSensorState createFromParcel(Parcel in) {
            return new BostonSensorState();
        }

        @Override
        public BostonSensorState[] newArray(int size) {
            return new BostonSensorState[size];
        }
    };
}
