/*
 * Drives the charge control and reads its result from the battery's sysfs nodes. The test seeds
 * the nodes, starts the program in phone mode 2 with a max power of 50, then feeds battery levels,
 * accessory USB events and mode changes. After each one it settles and reads input_suspend and
 * constant_charge_current_max. The expected pairs trace the behaviour: 80% gives "1 0", then 40%
 * gives "0 0", then 52% gives "0 50000", and a charging accessory, mode 1 or an unplugged link
 * each bring back "0 0".
 */
package com.bytedance.casthal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs through stubs/sysfs-battery, which gives the battery's sysfs nodes. */
@RunWith(RobolectricTestRunner.class)
public class ChargeControlTest {
    private static final Path BATTERY = Paths.get("/sys/class/power_supply/battery");

    private Program mProgram;

    private static String node(String name) throws Exception {
        // Only the first line is read and trimmed, so the trailing newline the test writes into
        // each node does not matter.
        return Files.readAllLines(BATTERY.resolve(name)).get(0).trim();
    }

    /** input_suspend and constant_charge_current_max, as the phone's charging stands. */
    private String charging() throws Exception {
        // Settling first lets the broadcast or settings change reach the program before the nodes
        // are read.
        mProgram.settle();
        return node("input_suspend") + " " + node("constant_charge_current_max");
    }

    private String battery(int level) throws Exception {
        mProgram.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level));
        return charging();
    }

    private String mode(int mode) throws Exception {
        Settings.Global.putInt(mProgram.app.getContentResolver(), "charge_up_phone_mode", mode);
        // The explicit notifyChange is what tells observers of this setting that it changed;
        // putInt only stores the value.
        mProgram.app.getContentResolver().notifyChange(
                Settings.Global.getUriFor("charge_up_phone_mode"), null);
        return charging();
    }

    @Test
    public void customModeFollowsBatteryChargerAndSettings() throws Exception {
        // Nodes are seeded before the program is built, so its first reads see input not suspended
        // and a large current limit.
        Files.write(BATTERY.resolve("input_suspend"), "0\n".getBytes());
        Files.write(BATTERY.resolve("constant_charge_current_max"), "10000000\n".getBytes());
        mProgram = new Program();
        Settings.Global.putInt(mProgram.app.getContentResolver(), "charge_up_phone_mode", 2);
        Settings.Global.putInt(mProgram.app.getContentResolver(), "charge_up_max_power", 50);
        // Both settings are written before start, so the program begins in mode 2 with a max power
        // of 50.
        mProgram.start();

        assertEquals("1 0", battery(80));
        assertEquals("0 0", battery(40));
        // 50000 is the charge_up_max_power of 50 times 1000, written only on this step, which
        // follows the drop to 40%.
        assertEquals("0 50000", battery(52));
        assertEquals("1 0", battery(80));

        // dp_sts 1 with charge_sts 1 means the link is up and the accessory's charger is active;
        // input_suspend goes back to 0 while the level is still 80.
        mProgram.usb(1, 1);
        assertEquals("0 0", charging());
        mProgram.usb(1, 0);
        assertEquals("1 0", charging());

        assertEquals("0 0", battery(10));
        assertEquals("1 0", battery(80));
        assertEquals("0 0", mode(1));
        assertEquals("1 0", mode(2));

        // With the link unplugged the expected pair is "0 0", even though the last battery level
        // sent was 80.
        mProgram.usb(0, 0);
        assertEquals("0 0", charging());
    }
}
