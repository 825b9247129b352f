/*
 * Names 16-bit boot-mode codes as short constants and turns a code into text, either as one value
 * through toString or as a set of flags through dumpBitfield.
 */
package vendor.smartisan.hardware.atcmdprocess.V1_0;

import java.util.ArrayList;

public final class AmlogicBootMode {
    public static final short AMLOGIC_POWEROFF = 5;
    public static final short AMLOGIC_REBOOT = 0;
    public static final short AMLOGIC_RECOVERY = 2;
    public static final short AMLOGIC_SHUTDOWN = 1;
    public static final short AMLOGIC_SLEEP = 3;
    public static final short AMLOGIC_STARTUP = 4;

    /**
     * Each constant is checked in turn, and a value matching none prints as unsigned 16-bit hex,
     * so (short) -1 gives "0xffff" rather than a negative number.
     */
    public static final String toString(short o) {
        if (o == AMLOGIC_REBOOT) {
            return "AMLOGIC_REBOOT";
        }
        if (o == AMLOGIC_SHUTDOWN) {
            return "AMLOGIC_SHUTDOWN";
        }
        if (o == AMLOGIC_RECOVERY) {
            return "AMLOGIC_RECOVERY";
        }
        if (o == AMLOGIC_SLEEP) {
            return "AMLOGIC_SLEEP";
        }
        if (o == AMLOGIC_STARTUP) {
            return "AMLOGIC_STARTUP";
        }
        if (o == AMLOGIC_POWEROFF) {
            return "AMLOGIC_POWEROFF";
        }
        return "0x" + Integer.toHexString(Short.toUnsignedInt(o));
    }

    public static final String dumpBitfield(short o) {
        ArrayList<String> list = new ArrayList<>();
        short flipped = 0;
        // The zero-valued REBOOT name is added for every input, ahead of any tested flag.
        list.add("AMLOGIC_REBOOT");
        // Constants are tested as masks, so overlapping values can all match: for o = 3, SHUTDOWN,
        // RECOVERY and SLEEP are listed, and STARTUP and POWEROFF are not.
        if ((o & AMLOGIC_SHUTDOWN) == AMLOGIC_SHUTDOWN) {
            list.add("AMLOGIC_SHUTDOWN");
            flipped |= AMLOGIC_SHUTDOWN;
        }
        if ((o & AMLOGIC_RECOVERY) == AMLOGIC_RECOVERY) {
            list.add("AMLOGIC_RECOVERY");
            flipped |= AMLOGIC_RECOVERY;
        }
        if ((o & AMLOGIC_SLEEP) == AMLOGIC_SLEEP) {
            list.add("AMLOGIC_SLEEP");
            flipped |= AMLOGIC_SLEEP;
        }
        if ((o & AMLOGIC_STARTUP) == AMLOGIC_STARTUP) {
            list.add("AMLOGIC_STARTUP");
            flipped |= AMLOGIC_STARTUP;
        }
        if ((o & AMLOGIC_POWEROFF) == AMLOGIC_POWEROFF) {
            list.add("AMLOGIC_POWEROFF");
            flipped |= AMLOGIC_POWEROFF;
        }
        // Bits that no matched constant covers are shown as one hex remainder, so o = 8 gives
        // "AMLOGIC_REBOOT | 0x8".
        if (o != flipped) {
            list.add("0x" + Integer.toHexString(Short.toUnsignedInt((short) (o & (~flipped)))));
        }
        return String.join(" | ", list);
    }
}
