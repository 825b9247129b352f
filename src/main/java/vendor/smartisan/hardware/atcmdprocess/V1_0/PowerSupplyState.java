/*
 * Names power-supply charging states as int constants and renders a state as text, as one value
 * via toString or as a set of flags via dumpBitfield.
 */
package vendor.smartisan.hardware.atcmdprocess.V1_0;

import java.util.ArrayList;

public final class PowerSupplyState {
    public static final int POWER_SUPPLY_STATUS_CHARGING = 1;
    public static final int POWER_SUPPLY_STATUS_DISCHARGING = 2;
    public static final int POWER_SUPPLY_STATUS_FULL = 4;
    public static final int POWER_SUPPLY_STATUS_NOT_CHARGING = 3;
    public static final int POWER_SUPPLY_STATUS_UNKNOWN = 0;

    /**
     * A value outside 0 to 4 prints as hex of its full 32 bits, so 7 gives "0x7" and -1 gives
     * "0xffffffff".
     */
    public static final String toString(int o) {
        if (o == POWER_SUPPLY_STATUS_UNKNOWN) {
            return "POWER_SUPPLY_STATUS_UNKNOWN";
        }
        if (o == POWER_SUPPLY_STATUS_CHARGING) {
            return "POWER_SUPPLY_STATUS_CHARGING";
        }
        if (o == POWER_SUPPLY_STATUS_DISCHARGING) {
            return "POWER_SUPPLY_STATUS_DISCHARGING";
        }
        if (o == POWER_SUPPLY_STATUS_NOT_CHARGING) {
            return "POWER_SUPPLY_STATUS_NOT_CHARGING";
        }
        if (o == POWER_SUPPLY_STATUS_FULL) {
            return "POWER_SUPPLY_STATUS_FULL";
        }
        return "0x" + Integer.toHexString(o);
    }

    public static final String dumpBitfield(int o) {
        ArrayList<String> list = new ArrayList<>();
        int flipped = 0;
        // The zero-valued UNKNOWN name is added for every input, before any tested flag.
        list.add("POWER_SUPPLY_STATUS_UNKNOWN");
        if ((o & POWER_SUPPLY_STATUS_CHARGING) == POWER_SUPPLY_STATUS_CHARGING) {
            list.add("POWER_SUPPLY_STATUS_CHARGING");
            flipped |= POWER_SUPPLY_STATUS_CHARGING;
        }
        if ((o & POWER_SUPPLY_STATUS_DISCHARGING) == POWER_SUPPLY_STATUS_DISCHARGING) {
            list.add("POWER_SUPPLY_STATUS_DISCHARGING");
            flipped |= POWER_SUPPLY_STATUS_DISCHARGING;
        }
        // NOT_CHARGING is 3, so it matches whenever the CHARGING and DISCHARGING bits are both
        // set; o = 5 instead matches only CHARGING and FULL, which gives flipped = 5 and no
        // remainder.
        if ((o & POWER_SUPPLY_STATUS_NOT_CHARGING) == POWER_SUPPLY_STATUS_NOT_CHARGING) {
            list.add("POWER_SUPPLY_STATUS_NOT_CHARGING");
            flipped |= POWER_SUPPLY_STATUS_NOT_CHARGING;
        }
        if ((o & POWER_SUPPLY_STATUS_FULL) == POWER_SUPPLY_STATUS_FULL) {
            list.add("POWER_SUPPLY_STATUS_FULL");
            flipped |= POWER_SUPPLY_STATUS_FULL;
        }
        // Bits that no constant accounts for are reported together, so o = 8 yields
        // "POWER_SUPPLY_STATUS_UNKNOWN | 0x8".
        if (o != flipped) {
            list.add("0x" + Integer.toHexString(o & (~flipped)));
        }
        return String.join(" | ", list);
    }
}
