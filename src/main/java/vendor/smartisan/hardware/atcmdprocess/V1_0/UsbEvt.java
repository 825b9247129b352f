package vendor.smartisan.hardware.atcmdprocess.V1_0;

/**
 * The accessory's USB link as a HIDL struct: dp_sts 1 while the DP/vuart link is plugged in,
 * charge_sts 1 while its charger is active (-1 unknown).
 */
public final class UsbEvt {
    public int dp_sts;
    public int charge_sts;

    @Override
    public final String toString() {
        // Prints in HIDL struct style, e.g. {.dp_sts = 1, .charge_sts = 0}.
        return "{.dp_sts = " + this.dp_sts + ", .charge_sts = " + this.charge_sts + "}";
    }
}
