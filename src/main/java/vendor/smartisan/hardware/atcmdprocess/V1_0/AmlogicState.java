package vendor.smartisan.hardware.atcmdprocess.V1_0;

import java.util.ArrayList;

/**
 * Values of a HIDL int enum; AMLOGIC_UNKNOWN is -1, so every bit is set in it.
 */
public final class AmlogicState {
    public static final int AMLOGIC_ACTIVE = 2;
    public static final int AMLOGIC_IDLE = 1;
    public static final int AMLOGIC_INIT = 7;
    public static final int AMLOGIC_NOACK = 6;
    public static final int AMLOGIC_PWROFF = 4;
    public static final int AMLOGIC_READY = 3;
    public static final int AMLOGIC_UNKNOWN = -1;
    public static final int AMLOGIC_UPDATE = 5;

    public static final String toString(int o) {
        if (o == 1) {
            return "AMLOGIC_IDLE";
        }
        if (o == 2) {
            return "AMLOGIC_ACTIVE";
        }
        if (o == 3) {
            return "AMLOGIC_READY";
        }
        if (o == 4) {
            return "AMLOGIC_PWROFF";
        }
        if (o == 5) {
            return "AMLOGIC_UPDATE";
        }
        if (o == 6) {
            return "AMLOGIC_NOACK";
        }
        if (o == 7) {
            return "AMLOGIC_INIT";
        }
        if (o == -1) {
            return "AMLOGIC_UNKNOWN";
        }
        // Unlisted values print as hex of the full 32-bit int, so -2 gives 0xfffffffe.
        return "0x" + Integer.toHexString(o);
    }

    /**
     * Decomposes the value into flags; constants whose value covers several bits match when all of
     * those bits are set. With no zero constant, 0 yields an empty string.
     */
    public static final String dumpBitfield(int o) {
        ArrayList<String> list = new ArrayList<>();
        int flipped = 0;
        if ((o & 1) == 1) {
            list.add("AMLOGIC_IDLE");
            flipped = 0 | 1;
        }
        if ((o & 2) == 2) {
            list.add("AMLOGIC_ACTIVE");
            flipped |= 2;
        }
        if ((o & 3) == 3) {
            list.add("AMLOGIC_READY");
            flipped |= 3;
        }
        if ((o & 4) == 4) {
            list.add("AMLOGIC_PWROFF");
            flipped |= 4;
        }
        if ((o & 5) == 5) {
            list.add("AMLOGIC_UPDATE");
            flipped |= 5;
        }
        if ((o & 6) == 6) {
            list.add("AMLOGIC_NOACK");
            flipped |= 6;
        }
        if ((o & 7) == 7) {
            list.add("AMLOGIC_INIT");
            flipped |= 7;
        }
        // -1 matches only when every bit is set, and it then marks all bits as covered, so no hex
        // remainder follows.
        if ((-1 & o) == -1) {
            list.add("AMLOGIC_UNKNOWN");
            flipped |= -1;
        }
        // For 8 the result is "0x8"; for 3 it is "AMLOGIC_IDLE | AMLOGIC_ACTIVE | AMLOGIC_READY".
        if (o != flipped) {
            list.add("0x" + Integer.toHexString(o & (~flipped)));
        }
        return String.join(" | ", list);
    }
}
