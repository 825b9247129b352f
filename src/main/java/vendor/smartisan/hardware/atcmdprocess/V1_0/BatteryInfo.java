package vendor.smartisan.hardware.atcmdprocess.V1_0;

/**
 * The accessory's battery as a HIDL struct; power_state takes PowerSupplyState values.
 */
public final class BatteryInfo {
    /**
     * Unset fields stay 0, as when the tests set only voltage and soc.
     */
    public int voltage;
    public int soc;
    public int power_state;
    public int current;
    public int temp;
    public int bat_state;
}
