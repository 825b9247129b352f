package vendor.smartisan.hardware.atcmdprocess.V1_0;

import java.util.ArrayList;

/**
 * Values of a HIDL enum with a short (16-bit) underlying type; toString and dumpBitfield give
 * readable names for logs.
 */
public final class AmlogicBootMode {
    public static final short AMLOGIC_POWEROFF = (short) 5;
    public static final short AMLOGIC_REBOOT = (short) 0;
    public static final short AMLOGIC_RECOVERY = (short) 2;
    public static final short AMLOGIC_SHUTDOWN = (short) 1;
    public static final short AMLOGIC_SLEEP = (short) 3;
    public static final short AMLOGIC_STARTUP = (short) 4;

    /**
     * Maps one exact value to its constant name; any other value comes back as unsigned hex, so
     * (short) -1 prints as 0xffff.
     */
    public static final String toString(short o) {
        if (o == (short) 0) {
            return "AMLOGIC_REBOOT";
        }
        if (o == (short) 1) {
            return "AMLOGIC_SHUTDOWN";
        }
        if (o == (short) 2) {
            return "AMLOGIC_RECOVERY";
        }
        if (o == (short) 3) {
            return "AMLOGIC_SLEEP";
        }
        if (o == (short) 4) {
            return "AMLOGIC_STARTUP";
        }
        if (o == (short) 5) {
            return "AMLOGIC_POWEROFF";
        }
        return "0x" + Integer.toHexString(Short.toUnsignedInt(o));
    }

    /**
     * Treats the value as a set of bit flags. The zero-valued constant is always listed first,
     * even when no bit is set.
     */
    public static final String dumpBitfield(short o) {
        ArrayList<String> list = new ArrayList<>();
        short flipped = (short) 0;
        list.add("AMLOGIC_REBOOT");
        if ((o & 1) == 1) {
            list.add("AMLOGIC_SHUTDOWN");
            flipped = (short) (((short) 1) | 0);
        }
        if ((o & 2) == 2) {
            list.add("AMLOGIC_RECOVERY");
            flipped = (short) (((short) 2) | flipped);
        }
        if ((o & 3) == 3) {
            list.add("AMLOGIC_SLEEP");
            flipped = (short) (((short) 3) | flipped);
        }
        if ((o & 4) == 4) {
            list.add("AMLOGIC_STARTUP");
            flipped = (short) (((short) 4) | flipped);
        }
        if ((o & 5) == 5) {
            list.add("AMLOGIC_POWEROFF");
            flipped = (short) (((short) 5) | flipped);
        }
        // Bits not covered by any matched constant are appended as hex; for 8 the output is
        // "AMLOGIC_REBOOT | 0x8".
        if (o != flipped) {
            list.add("0x" + Integer.toHexString(Short.toUnsignedInt((short) (o & (~flipped)))));
        }
        return String.join(" | ", list);
    }
}
