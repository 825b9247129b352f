package com.bytedance.casthal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.casthal.ICasthalManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ServiceManager;

import com.bytedance.casthal.service.BostonCastHalService;
import com.bytedance.casthal.stubs.AtCmdProcessDaemon;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import vendor.smartisan.hardware.atcmdprocess.V1_0.UsbEvt;

/**
 * The program as it joins itself: the application Robolectric made from the manifest, the
 * service created from the intent it started, the HAL stand-in, and a client of
 * "casthalservice".
 */
final class Program {
    static final String ACTION = "smartisan.intent.action.";
    static final String EXTRA = "smartisan.intent.action.extra.";

    final Application app = RuntimeEnvironment.getApplication();
    final AtCmdProcessDaemon hal;
    ICasthalManager client;

    Program() throws Exception {
        hal = new AtCmdProcessDaemon();
    }

    /** Starts the service as Android would, and lets the handshake finish. */
    Program start() throws Exception {
        // The intent the application started at launch; getNextStartedService consumes it, so a
        // second start would find none.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(BostonCastHalService.class, started).create();
        client = ICasthalManager.Stub.asInterface(ServiceManager.getService("casthalservice"));
        settle();
        return this;
    }

    /** Lets the HAL stand-in, the main looper and the program's threads finish their work. */
    void settle() throws Exception {
        // Three rounds, since work on one side can queue more on the other; a single pass may
        // leave the last hop pending.
        for (int i = 0; i < 3; i++) {
            hal.settle();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Plays the accessory's USB link and lets the program take it in. */
    void usb(int dpSts, int chargeSts) throws Exception {
        UsbEvt evt = new UsbEvt();
        evt.dp_sts = dpSts;
        evt.charge_sts = chargeSts;
        hal.play(client -> client.onReceivedUsbEvent(evt));
        settle();
    }

    /** The newest sticky broadcast of ACTION + name, or null. */
    Intent sticky(String name) {
        // A null receiver registers nothing and only returns the current sticky intent.
        return app.registerReceiver(null, new IntentFilter(ACTION + name));
    }

    int stickyInt(String name, String extra) {
        // MIN_VALUE marks a missing extra; a missing broadcast throws NullPointerException
        // instead.
        return sticky(name).getIntExtra(EXTRA + extra, Integer.MIN_VALUE);
    }

    /** The value's fields, after a trip across binder through its CREATOR, to read back. */
    static Parcel parcel(Parcelable value) {
        // Written with writeParcelable and rebuilt through CREATOR, then written again so the
        // caller reads plain fields from position 0.
        Parcel trip = Parcel.obtain();
        trip.writeParcelable(value, 0);
        trip.setDataPosition(0);
        Parcel parcel = Parcel.obtain();
        trip.readParcelable(value.getClass().getClassLoader()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Polls every 20 ms for up to 5 seconds, for work on threads that settle does not drive.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
        }
    }
}
