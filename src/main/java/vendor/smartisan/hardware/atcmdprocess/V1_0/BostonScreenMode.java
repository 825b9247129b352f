package vendor.smartisan.hardware.atcmdprocess.V1_0;

import java.util.ArrayList;

/**
 * Screen modes as a HIDL int enum; -1 stands for the unknown mode.
 */
public final class BostonScreenMode {
    public static final int MODE_WIRE = 0;
    public static final int MODE_WIREMIX = 2;
    public static final int MODE_WIRELESS = 1;
    public static final int MODE_WIRE_UNKNOWN = -1;

    public static final String toString(int o) {
        if (o == 0) {
            return "MODE_WIRE";
        }
        if (o == 1) {
            return "MODE_WIRELESS";
        }
        if (o == 2) {
            return "MODE_WIREMIX";
        }
        if (o == -1) {
            return "MODE_WIRE_UNKNOWN";
        }
        return "0x" + Integer.toHexString(o);
    }

    /**
     * MODE_WIRE is 0, so it is listed unconditionally; -1 lists every constant and leaves no
     * remainder.
     */
    public static final String dumpBitfield(int o) {
        ArrayList<String> list = new ArrayList<>();
        int flipped = 0;
        list.add("MODE_WIRE");
        if ((o & 1) == 1) {
            list.add("MODE_WIRELESS");
            flipped = 0 | 1;
        }
        if ((o & 2) == 2) {
            list.add("MODE_WIREMIX");
            flipped |= 2;
        }
        if ((-1 & o) == -1) {
            list.add("MODE_WIRE_UNKNOWN");
            flipped |= -1;
        }
        if (o != flipped) {
            list.add("0x" + Integer.toHexString(o & (~flipped)));
        }
        return String.join(" | ", list);
    }
}
