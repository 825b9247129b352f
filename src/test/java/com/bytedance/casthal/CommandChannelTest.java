package com.bytedance.casthal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.casthal.BostonBatteryInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.android.internal.util.AsyncChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandChannelTest {
    /**
     * With a null key, obj stays null, which lets a test send a command that has no payload.
     */
    private static Message command(int what, String key, long value) {
        Message msg = Message.obtain();
        msg.what = what;
        if (key != null) {
            Bundle bundle = new Bundle();
            bundle.putLong(key, value);
            msg.obj = bundle;
        }
        return msg;
    }

    @Test
    public void commandsReachHalAndReplyWithItsAnswer() throws Exception {
        Program p = new Program().start();
        // Before the permission is granted, asking for the messenger throws SecurityException.
        assertThrows(SecurityException.class, () -> p.client.getCasthalServiceMessenger("test"));
        shadowOf(p.app).grantPermissions("com.bytedance.casthal.permission.ACCESS_CASTHAL");
        AsyncChannel channel = new AsyncChannel();
        channel.connectSync(p.app, new Handler(Looper.getMainLooper()),
                p.client.getCasthalServiceMessenger("test"));

        assertEquals(50, channel.sendMessageSynchronously(10001, 120).what);
        assertEquals(120, p.hal.values.get("backlight"));
        assertEquals(120, p.client.getBacklight());

        // A nonzero HAL status makes the command fail: the reply is 51 and getBacklight still
        // returns 120, so the rejected value 200 is not kept.
        p.hal.status = -5;
        assertEquals(51, channel.sendMessageSynchronously(10001, 200).what);
        assertEquals(120, p.client.getBacklight());
        p.hal.status = 0;

        Message battery = channel.sendMessageSynchronously(10002);
        assertEquals(50, battery.what);
        Parcel info = Program.parcel((BostonBatteryInfo) battery.obj);
        for (int value : new int[] {3950, 76, 2, 420, 290, 1}) {
            assertEquals(value, info.readInt());
        }

        // Mode 1 is set with 10013 and then read back with 10025; both replies carry the mode in
        // arg1.
        Message mic = channel.sendMessageSynchronously(10013, 1);
        assertEquals(50, mic.what);
        assertEquals(1, mic.arg1);
        mic = channel.sendMessageSynchronously(10025);
        assertEquals(50, mic.what);
        assertEquals(1, mic.arg1);

        // Time sync without a Bundle is refused with 51 and nothing reaches the HAL; with a "time"
        // long it succeeds and the HAL receives the exact value.
        assertEquals(51, channel.sendMessageSynchronously(command(10008, null, 0)).what);
        assertFalse(p.hal.values.containsKey("time"));
        assertEquals(50, channel.sendMessageSynchronously(command(10008, "time", 1600000000L)).what);
        assertEquals(1600000000L, p.hal.values.get("time"));
    }
}
