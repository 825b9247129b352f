/*
 * Holds seven version strings and moves them to and from a HIDL parcel as 16-byte string slots.
 * writeToParcel and writeVectorToParcel fill blobs through writeEmbeddedToBlob, and readFromParcel
 * and readVectorFromParcel decode through readEmbeddedFromParcel. Both paths share the slot order
 * mcu, mcu_boot, scaler, amlogic, tp, dp, audio at offsets 0 to 96, and that order must stay
 * identical in both.
 */
package vendor.smartisan.hardware.atcmdprocess.V1_0;

import android.os.HidlSupport;
import android.os.HwBlob;
import android.os.HwParcel;

import java.util.ArrayList;
import java.util.Objects;

public final class VerInfo {
    /**
     * The fields are declared alphabetically, not in wire order, and the wire layout comes only
     * from the offsets used in the parcel methods.
     */
    public String amlogic;
    public String audio;
    public String dp;
    public String mcu;
    public String mcu_boot;
    public String scaler;
    public String tp;

    /**
     * Every field starts as an empty string, so a new instance has no null field when it is
     * written, compared or printed.
     */
    public VerInfo() {
        this.mcu = new String();
        this.mcu_boot = new String();
        this.scaler = new String();
        this.amlogic = new String();
        this.tp = new String();
        this.dp = new String();
        this.audio = new String();
    }

    @Override
    public final boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null) {
            return false;
        }
        if (otherObject.getClass() != VerInfo.class) {
            return false;
        }
        VerInfo other = (VerInfo) otherObject;
        // The fields are compared in the same order that hashCode hashes them, which keeps equal
        // objects at equal hash codes.
        if (!HidlSupport.deepEquals(this.mcu, other.mcu) || !HidlSupport.deepEquals(this.mcu_boot, other.mcu_boot) || !HidlSupport.deepEquals(this.scaler, other.scaler) || !HidlSupport.deepEquals(this.amlogic, other.amlogic) || !HidlSupport.deepEquals(this.tp, other.tp) || !HidlSupport.deepEquals(this.dp, other.dp) || !HidlSupport.deepEquals(this.audio, other.audio)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(HidlSupport.deepHashCode(this.mcu), HidlSupport.deepHashCode(this.mcu_boot), HidlSupport.deepHashCode(this.scaler), HidlSupport.deepHashCode(this.amlogic), HidlSupport.deepHashCode(this.tp), HidlSupport.deepHashCode(this.dp), HidlSupport.deepHashCode(this.audio));
    }

    @Override
    public final String toString() {
        return "{.mcu = " + this.mcu + ", .mcu_boot = " + this.mcu_boot + ", .scaler = " + this.scaler + ", .amlogic = " + this.amlogic + ", .tp = " + this.tp + ", .dp = " + this.dp + ", .audio = " + this.audio + "}";
    }

    // The struct is seven 16-byte hidl_string entries, 112 bytes in total.
    public final void readFromParcel(HwParcel parcel) {
        readEmbeddedFromParcel(parcel, parcel.readBuffer(112L), 0);
    }

    public static final ArrayList<VerInfo> readVectorFromParcel(HwParcel parcel) {
        ArrayList<VerInfo> _hidl_vec = new ArrayList<>();
        // A vector arrives as a 16-byte header that holds the element count at offset 8, followed
        // by one embedded buffer with all elements back to back.
        HwBlob _hidl_blob = parcel.readBuffer(16);
        int _hidl_vec_size = _hidl_blob.getInt32(8);
        // For 3 elements the child buffer is 3 * 112 = 336 bytes, and the elements are decoded at
        // offsets 0, 112 and 224.
        HwBlob childBlob = parcel.readEmbeddedBuffer(_hidl_vec_size * 112, _hidl_blob.handle(), 0, true);
        _hidl_vec.clear();
        for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; _hidl_index_0++) {
            VerInfo _hidl_vec_element = new VerInfo();
            _hidl_vec_element.readEmbeddedFromParcel(parcel, childBlob, _hidl_index_0 * 112);
            _hidl_vec.add(_hidl_vec_element);
        }
        return _hidl_vec;
    }

    public final void readEmbeddedFromParcel(HwParcel parcel, HwBlob _hidl_blob, long _hidl_offset) {
        // Each slot's text is taken from the blob, and then its character data is consumed as an
        // embedded buffer of its byte length plus one for the terminator, so "1.2" takes 4 bytes.
        this.mcu = _hidl_blob.getString(_hidl_offset);
        parcel.readEmbeddedBuffer(this.mcu.getBytes().length + 1, _hidl_blob.handle(), _hidl_offset, false);
        this.mcu_boot = _hidl_blob.getString(16 + _hidl_offset);
        parcel.readEmbeddedBuffer(this.mcu_boot.getBytes().length + 1, _hidl_blob.handle(), 16 + _hidl_offset, false);
        this.scaler = _hidl_blob.getString(32 + _hidl_offset);
        parcel.readEmbeddedBuffer(this.scaler.getBytes().length + 1, _hidl_blob.handle(), 32 + _hidl_offset, false);
        this.amlogic = _hidl_blob.getString(48 + _hidl_offset);
        parcel.readEmbeddedBuffer(this.amlogic.getBytes().length + 1, _hidl_blob.handle(), 48 + _hidl_offset, false);
        this.tp = _hidl_blob.getString(64 + _hidl_offset);
        parcel.readEmbeddedBuffer(this.tp.getBytes().length + 1, _hidl_blob.handle(), 64 + _hidl_offset, false);
        this.dp = _hidl_blob.getString(80 + _hidl_offset);
        parcel.readEmbeddedBuffer(this.dp.getBytes().length + 1, _hidl_blob.handle(), 80 + _hidl_offset, false);
        this.audio = _hidl_blob.getString(96 + _hidl_offset);
        parcel.readEmbeddedBuffer(this.audio.getBytes().length + 1, _hidl_blob.handle(), 96 + _hidl_offset, false);
    }

    public final void writeToParcel(HwParcel parcel) {
        HwBlob _hidl_blob = new HwBlob(112);
        writeEmbeddedToBlob(_hidl_blob, 0);
        parcel.writeBuffer(_hidl_blob);
    }

    public static final void writeVectorToParcel(HwParcel parcel, ArrayList<VerInfo> _hidl_vec) {
        // The header matches what readVectorFromParcel expects: the count at offset 8, a false
        // flag at offset 12, and the element buffer linked at offset 0 by putBlob.
        HwBlob _hidl_blob = new HwBlob(16);
        int _hidl_vec_size = _hidl_vec.size();
        _hidl_blob.putInt32(8, _hidl_vec_size);
        _hidl_blob.putBool(12, false);
        // All elements are packed into one child blob at index * 112, the same stride the reader
        // uses.
        HwBlob childBlob = new HwBlob(_hidl_vec_size * 112);
        for (int _hidl_index_0 = 0; _hidl_index_0 < _hidl_vec_size; _hidl_index_0++) {
            _hidl_vec.get(_hidl_index_0).writeEmbeddedToBlob(childBlob, _hidl_index_0 * 112);
        }
        _hidl_blob.putBlob(0, childBlob);
        parcel.writeBuffer(_hidl_blob);
    }

    public final void writeEmbeddedToBlob(HwBlob _hidl_blob, long _hidl_offset) {
        // Moving any field to another offset here without the same change in
        // readEmbeddedFromParcel would decode it into the wrong field on the reading side.
        _hidl_blob.putString(_hidl_offset, this.mcu);
        _hidl_blob.putString(16 + _hidl_offset, this.mcu_boot);
        _hidl_blob.putString(32 + _hidl_offset, this.scaler);
        _hidl_blob.putString(48 + _hidl_offset, this.amlogic);
        _hidl_blob.putString(64 + _hidl_offset, this.tp);
        _hidl_blob.putString(80 + _hidl_offset, this.dp);
        _hidl_blob.putString(96 + _hidl_offset, this.audio);
    }
}
