/*
 * Names screen connection modes as int constants, with -1 for unknown, and renders a mode as text,
 * as one value via toString or as flags via dumpBitfield.
 */
package vendor.smartisan.hardware.atcmdprocess.V1_0;

import java.util.ArrayList;

public final class BostonScreenMode {
    public static final int MODE_WIRE = 0;
    public static final int MODE_WIREMIX = 2;
    public static final int MODE_WIRELESS = 1;
    public static final int MODE_WIRE_UNKNOWN = -1;

    public static final String toString(int o) {
        if (o == MODE_WIRE) {
            return "MODE_WIRE";
        }
        if (o == MODE_WIRELESS) {
            return "MODE_WIRELESS";
        }
        if (o == MODE_WIREMIX) {
            return "MODE_WIREMIX";
        }
        if (o == MODE_WIRE_UNKNOWN) {
            return "MODE_WIRE_UNKNOWN";
        }
        return "0x" + Integer.toHexString(o);
    }

    public static final String dumpBitfield(int o) {
        ArrayList<String> list = new ArrayList<>();
        int flipped = 0;
        // MODE_WIRE is zero, so its name is added for every input; o = 3 gives "MODE_WIRE |
        // MODE_WIRELESS | MODE_WIREMIX".
        list.add("MODE_WIRE");
        if ((o & MODE_WIRELESS) == MODE_WIRELESS) {
            list.add("MODE_WIRELESS");
            flipped |= MODE_WIRELESS;
        }
        if ((o & MODE_WIREMIX) == MODE_WIREMIX) {
            list.add("MODE_WIREMIX");
            flipped |= MODE_WIREMIX;
        }
        // Only o = -1 matches this mask, and that input also matches both other constants.
        if ((o & MODE_WIRE_UNKNOWN) == MODE_WIRE_UNKNOWN) {
            list.add("MODE_WIRE_UNKNOWN");
            flipped |= MODE_WIRE_UNKNOWN;
        }
        if (o != flipped) {
            list.add("0x" + Integer.toHexString(o & (~flipped)));
        }
        return String.join(" | ", list);
    }
}
