/*
 * Names Amlogic state codes as int constants, with -1 for an unknown state, and renders a code as
 * text, either as one value via toString or as flags via dumpBitfield.
 */
package vendor.smartisan.hardware.atcmdprocess.V1_0;

import java.util.ArrayList;

public final class AmlogicState {
    public static final int AMLOGIC_ACTIVE = 2;
    public static final int AMLOGIC_IDLE = 1;
    public static final int AMLOGIC_INIT = 7;
    public static final int AMLOGIC_NOACK = 6;
    public static final int AMLOGIC_PWROFF = 4;
    public static final int AMLOGIC_READY = 3;
    public static final int AMLOGIC_UNKNOWN = -1;
    public static final int AMLOGIC_UPDATE = 5;

    /**
     * Each constant is checked in turn, -1 included; any other value prints as hex of the full
     * 32-bit value, so -2 gives "0xfffffffe".
     */
    public static final String toString(int o) {
        if (o == AMLOGIC_IDLE) {
            return "AMLOGIC_IDLE";
        }
        if (o == AMLOGIC_ACTIVE) {
            return "AMLOGIC_ACTIVE";
        }
        if (o == AMLOGIC_READY) {
            return "AMLOGIC_READY";
        }
        if (o == AMLOGIC_PWROFF) {
            return "AMLOGIC_PWROFF";
        }
        if (o == AMLOGIC_UPDATE) {
            return "AMLOGIC_UPDATE";
        }
        if (o == AMLOGIC_NOACK) {
            return "AMLOGIC_NOACK";
        }
        if (o == AMLOGIC_INIT) {
            return "AMLOGIC_INIT";
        }
        if (o == AMLOGIC_UNKNOWN) {
            return "AMLOGIC_UNKNOWN";
        }
        return "0x" + Integer.toHexString(o);
    }

    /**
     * No constant here is zero, so dumpBitfield(0) matches nothing, leaves no remainder and
     * returns an empty string.
     */
    public static final String dumpBitfield(int o) {
        ArrayList<String> list = new ArrayList<>();
        int flipped = 0;
        // The values overlap as masks: o = 7 matches every positive constant from IDLE through
        // INIT, which leaves flipped = 7 and no hex remainder.
        if ((o & AMLOGIC_IDLE) == AMLOGIC_IDLE) {
            list.add("AMLOGIC_IDLE");
            flipped |= AMLOGIC_IDLE;
        }
        if ((o & AMLOGIC_ACTIVE) == AMLOGIC_ACTIVE) {
            list.add("AMLOGIC_ACTIVE");
            flipped |= AMLOGIC_ACTIVE;
        }
        if ((o & AMLOGIC_READY) == AMLOGIC_READY) {
            list.add("AMLOGIC_READY");
            flipped |= AMLOGIC_READY;
        }
        if ((o & AMLOGIC_PWROFF) == AMLOGIC_PWROFF) {
            list.add("AMLOGIC_PWROFF");
            flipped |= AMLOGIC_PWROFF;
        }
        if ((o & AMLOGIC_UPDATE) == AMLOGIC_UPDATE) {
            list.add("AMLOGIC_UPDATE");
            flipped |= AMLOGIC_UPDATE;
        }
        if ((o & AMLOGIC_NOACK) == AMLOGIC_NOACK) {
            list.add("AMLOGIC_NOACK");
            flipped |= AMLOGIC_NOACK;
        }
        if ((o & AMLOGIC_INIT) == AMLOGIC_INIT) {
            list.add("AMLOGIC_INIT");
            flipped |= AMLOGIC_INIT;
        }
        // The -1 mask matches only when all 32 bits are set, and that input also matches every
        // other constant, so o = -1 lists all eight names.
        if ((o & AMLOGIC_UNKNOWN) == AMLOGIC_UNKNOWN) {
            list.add("AMLOGIC_UNKNOWN");
            flipped |= AMLOGIC_UNKNOWN;
        }
        if (o != flipped) {
            list.add("0x" + Integer.toHexString(o & (~flipped)));
        }
        return String.join(" | ", list);
    }
}
