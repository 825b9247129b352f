/*
 * Checks the program's start-up end to end under Robolectric. The application queues an intent for
 * BostonCastHalService, and once started the service holds the daemon's callback, publishes a
 * sticky connection broadcast and answers client getters with what the daemon reported on
 * shakeHands. Device events are replayed through p.hal.play, which blocks until the client has
 * handled them, so assertions right after each call see the result.
 */
package com.bytedance.casthal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.casthal.CasthalManager;
import android.content.Intent;
import android.os.Parcel;

import com.bytedance.casthal.service.BostonCastHalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.smartisan.hardware.atcmdprocess.V1_0.VerInfo;

@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {
    @Test
    public void applicationStartsServiceThatLinksToHalAndSeesAccessory() throws Exception {
        Program p = new Program();
        assertTrue(p.app instanceof CastHalApplication);
        // peekNextStartedService reads the intent without removing it, so it stays queued.
        Intent started = shadowOf(p.app).peekNextStartedService();
        assertEquals(BostonCastHalService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.bytedance.casthal", started.getComponent().getPackageName());

        p.start();
        assertNotNull(p.client);
        assertNotNull(p.hal.callback);
        assertEquals(1, p.stickyInt("BOSTON_CONNECTION_STATE", "CONNECTION_STATE"));
        // The daemon keeps screenMode only when setScreenMode succeeds, and it starts without one,
        // so 0 here means start-up sent setScreenMode(0).
        assertEquals(0, p.hal.values.get("screenMode"));
    }

    @Test
    public void clientReadsAccessoryAsHalReportedIt() throws Exception {
        Program p = new Program();
        // The daemon's usb defaults to charge_sts 0; setting 1 before start makes the shakeHands
        // report show a charger attached.
        p.hal.usb.charge_sts = 1;
        p.start();
        assertTrue(p.client.isBostonConnected());
        assertTrue(p.client.isVuartConnected());
        assertEquals("DT2003C0000001", p.client.getBostonSn());
        assertEquals("DT2003C", p.client.getBostonName());
        // The seven strings come back in VerInfo field order: mcu, mcu_boot, scaler, amlogic, tp,
        // dp and audio.
        Parcel versions = Program.parcel(p.client.getBostonVersionInfo());
        for (String version : new String[] {"MCU-1.0.3", "BOOT-1.0.0", "SCALER-2.1",
                "AML-3.0.12-USER-20200601", "TP-0.9", "DP-1.4", "AUDIO-1.1"}) {
            assertEquals(version, versions.readString());
        }
        assertTrue(p.client.hasWirelessCapabilitie());
        assertTrue(CasthalManager.getInstance(p.app).isBostonChargerConnected());

        p.usb(1, 0);
        assertFalse(CasthalManager.getInstance(p.app).isBostonChargerConnected());

        // The low-capability model is wireless only with a full "-USER" Amlogic build.
        p.hal.play(client -> client.onReceivedType("DT2003A"));
        // A fresh VerInfo keeps its other fields empty, so only the Amlogic string differs from
        // the daemon's.
        VerInfo shortVersion = new VerInfo();
        shortVersion.amlogic = "AML-3-USER";
        p.hal.play(client -> client.onVerInfo(shortVersion));
        assertFalse(p.client.hasWirelessCapabilitie());
        p.hal.play(client -> client.onVerInfo(p.hal.verInfo));
        assertTrue(p.client.hasWirelessCapabilitie());
    }

    @Test
    public void halDeathClearsStateAndRelinks() throws Exception {
        Program p = new Program().start();
        // die() drops the daemon's callback and calls the death recipient the client linked.
        p.hal.die();
        assertNull(p.client.getBostonSn());
        assertNull(p.client.getBostonName());
        assertNull(p.client.getBostonVersionInfo());
        // Relinking shows as a new setNotify, which sets the daemon's callback again.
        Program.await(() -> p.hal.callback != null);
    }
}
