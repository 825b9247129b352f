/*
 * Checks the logging helpers of the HIDL types. toString gives a value's constant name, or hex
 * when the value has none. dumpBitfield joins the names of the flags it finds with " | " and
 * appends any bits left over as hex. VerInfo and UsbEvt compare, hash and print by field value.
 */
package vendor.smartisan.hardware.atcmdprocess.V1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HidlTypesTest {
    @Test
    public void enumsNameValuesAndBitfieldsForLogs() {
        assertEquals("AMLOGIC_ACTIVE", AmlogicState.toString(2));
        // Unknown ints print as unsigned 32-bit hex, so -2 gives 0xfffffffe; the short -1 below
        // gives 0xffff.
        assertEquals("0xfffffffe", AmlogicState.toString(-2));
        assertEquals("AMLOGIC_IDLE | AMLOGIC_ACTIVE | AMLOGIC_READY", AmlogicState.dumpBitfield(3));
        // Here no named flag matches, so the leftover bits print alone as hex.
        assertEquals("0x8", AmlogicState.dumpBitfield(8));
        assertEquals("AMLOGIC_SLEEP", AmlogicBootMode.toString((short) 3));
        assertEquals("0xffff", AmlogicBootMode.toString((short) -1));
        assertEquals("AMLOGIC_REBOOT | 0x8", AmlogicBootMode.dumpBitfield((short) 8));
        assertEquals("MODE_WIRE | MODE_WIRELESS | MODE_WIREMIX | MODE_WIRE_UNKNOWN",
                BostonScreenMode.dumpBitfield(-1));
        assertEquals("POWER_SUPPLY_STATUS_UNKNOWN | POWER_SUPPLY_STATUS_CHARGING | 0x8",
                PowerSupplyState.dumpBitfield(9));
        assertEquals("POWER_SUPPLY_STATUS_NOT_CHARGING", PowerSupplyState.toString(3));
        assertEquals("DISCONNECTED | 0x2", WirelessState.dumpBitfield(2));
        assertEquals("CONNECTED", WirelessState.toString(1));
    }

    @Test
    public void structsCompareAndPrintByValue() {
        // Fresh structs hold empty strings, which toString prints as nothing after "= ".
        VerInfo a = new VerInfo();
        VerInfo b = new VerInfo();
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.audio = "AUDIO-1.1";
        assertNotEquals(a, b);
        assertEquals("{.mcu = , .mcu_boot = , .scaler = , .amlogic = , .tp = , .dp = , "
                + ".audio = AUDIO-1.1}", b.toString());

        UsbEvt usb = new UsbEvt();
        usb.dp_sts = 1;
        usb.charge_sts = -1;
        // Fields print as signed decimals, so charge_sts shows as -1.
        assertEquals("{.dp_sts = 1, .charge_sts = -1}", usb.toString());
    }
}
