package vendor.smartisan.hardware.atcmdprocess.V1_0;

/**
 * The accessory's hall sensors as a HIDL struct: keyboard, flip cover and capacitive pen.
 */
public final class HallData {
    /**
     * 1 means the keyboard is off, 0 that it is attached.
     */
    public int hallKpd;
    public int hallFlip;
    public int hallCapPen;
}
