package vendor.smartisan.hardware.atcmdprocess.V1_0;

/**
 * One accelerometer sample from the accessory as a HIDL struct.
 */
public final class AccData {
    /**
     * Axis readings as the HAL sends them; nothing here converts them.
     */
    public int x;
    public int y;
    public int z;
}
