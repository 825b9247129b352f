/*
 * Follows the accessory connection state through its sticky broadcasts as the links come and go,
 * and checks when the user's backlight is sent. In the traced sequence the state reads 2 with the
 * wireless channel only, 3 with wireless plus the DP/vuart link, 1 with the link alone and 0 with
 * neither. On full detach the client reports no connection and a null serial, name and version
 * info. A separate test sets the product to "boston" and shows that no backlight is sent and no
 * battery receiver is registered.
 */
package com.bytedance.casthal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemProperties;

import vendor.smartisan.hardware.atcmdprocess.V1_0.HallData;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private static int connectionState(Program p) {
        // A missing extra yields Integer.MIN_VALUE and a missing broadcast throws, so each assert
        // also proves that the broadcast was sent.
        return p.stickyInt("BOSTON_CONNECTION_STATE", "CONNECTION_STATE");
    }

    @Test
    public void attachAndDetachOverVuartAndWireless() throws Exception {
        Program p = new Program();
        // dp_sts is cleared before start, so the program starts detached and sends no connection
        // broadcast.
        p.hal.usb.dp_sts = 0;
        p.start();
        assertNull(p.sticky("BOSTON_CONNECTION_STATE"));

        p.hal.play(client -> client.onWirelessChannelChange(true));
        assertEquals(2, connectionState(p));

        HallData keyboardOff = new HallData();
        keyboardOff.hallKpd = 1;
        // The hall reading is staged before the attach; hallKpd 1 means the keyboard is off, and
        // the attach reports keyboard state 1 and sets screen mode 0.
        p.hal.values.put("hall", keyboardOff);
        p.usb(1, 0);
        assertEquals(3, connectionState(p));
        assertEquals(0, p.hal.values.get("screenMode"));
        assertEquals(1, p.stickyInt("BOSTON_KEYBOARD_CONNECTION_STATE", "BOSTON_KEYBOARD_STATE"));

        p.hal.play(client -> client.onWirelessChannelChange(false));
        assertEquals(1, connectionState(p));
        p.usb(0, 0);
        assertEquals(0, connectionState(p));
        assertFalse(p.client.isBostonConnected());
        assertNull(p.client.getBostonSn());
        assertNull(p.client.getBostonName());
        assertNull(p.client.getBostonVersionInfo());
    }

    @Test
    public void userBacklightIsSentOncePerAttach() throws Exception {
        Program p = new Program();
        Settings.Global.putInt(p.app.getContentResolver(), "smartisan.boston.brightness.value", 50);
        p.hal.usb.dp_sts = 0;
        p.start();
        assertNull(p.hal.values.get("backlight"));

        p.usb(1, 0);
        // Brightness setting 50 goes out as backlight 207 on attach; remove clears it, so the next
        // check sees only new sends.
        assertEquals(207, p.hal.values.remove("backlight"));
        // A screen-on report within the same attach sends no further backlight.
        p.hal.play(client -> client.onReceivedBostonScreenState(1));
        p.settle();
        assertNull(p.hal.values.get("backlight"));

        p.usb(0, 0);
        // After a detach, the next screen-on report sends the backlight again, so the once-only
        // rule resets on each attach.
        p.hal.play(client -> client.onReceivedBostonScreenState(1));
        p.settle();
        assertEquals(207, p.hal.values.get("backlight"));
    }

    @Test
    public void bostonPlatformSendsNoBacklightAndMakesNoChargeControl() throws Exception {
        // On product "boston" the state is 1 right after start, with no USB event played.
        ShadowSystemProperties.override("ro.build.product", "boston");
        Program p = new Program().start();
        assertEquals(1, connectionState(p));
        p.hal.play(client -> client.onReceivedBostonScreenState(1));
        p.settle();
        assertNull(p.hal.values.get("backlight"));
        // No registered receiver handles ACTION_BATTERY_CHANGED, so charge control is not set up
        // on this product.
        for (ShadowApplication.Wrapper receiver : shadowOf(p.app).getRegisteredReceivers()) {
            assertFalse(receiver.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED));
        }
    }
}
