/*
 * Names wireless connection states as int constants, with -1 for unknown, and renders a state as
 * text via toString or as flags via dumpBitfield.
 */
package vendor.smartisan.hardware.atcmdprocess.V1_0;

import java.util.ArrayList;

public final class WirelessState {
    public static final int CONNECTED = 1;
    public static final int DISCONNECTED = 0;
    public static final int UNKNOWN = -1;

    public static final String toString(int o) {
        if (o == DISCONNECTED) {
            return "DISCONNECTED";
        }
        if (o == CONNECTED) {
            return "CONNECTED";
        }
        if (o == UNKNOWN) {
            return "UNKNOWN";
        }
        return "0x" + Integer.toHexString(o);
    }

    public static final String dumpBitfield(int o) {
        ArrayList<String> list = new ArrayList<>();
        int flipped = 0;
        // DISCONNECTED is zero, so its name leads every result; o = -1 matches both other masks
        // and gives "DISCONNECTED | CONNECTED | UNKNOWN".
        list.add("DISCONNECTED");
        if ((o & CONNECTED) == CONNECTED) {
            list.add("CONNECTED");
            flipped |= CONNECTED;
        }
        if ((o & UNKNOWN) == UNKNOWN) {
            list.add("UNKNOWN");
            flipped |= UNKNOWN;
        }
        if (o != flipped) {
            list.add("0x" + Integer.toHexString(o & (~flipped)));
        }
        return String.join(" | ", list);
    }
}
