/*
 * Tests VuartEventObserver with uevents fed into ShadowUEventObserver.UEVENTS, which the
 * observer's thread takes in the kernel's NUL-separated KEY=value form. Listener calls happen on
 * that thread, so they are put on a blocking queue and the test thread waits for each report in
 * turn.
 */
package com.bytedance.casthal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bytedance.casthal.stubs.ShadowUEventObserver;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VuartEventObserverTest {
    private final BlockingQueue<String> mReports = new LinkedBlockingQueue<>();

    /**
     * Every KEY=value part, including the last, ends with \0, as the kernel sends them.
     */
    private static void uevent(String devpath, String usbState) {
        ShadowUEventObserver.UEVENTS.add("ACTION=change\0DEVPATH=" + devpath
                + "\0SUBSYSTEM=android_usb\0USB_STATE=" + usbState + "\0");
    }

    private String next() throws Exception {
        // poll returns null after five seconds, so a missing report fails the assertion instead of
        // hanging the test.
        return mReports.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void reportsGadgetStateFromUevents() throws Exception {
        VuartEventObserver observer = new VuartEventObserver();
        observer.setConnectStateListener(new VuartEventObserver.VuartEventListener() {
            @Override
            public void onVuartConnected() {
                mReports.add("connected");
            }

            @Override
            public void onVuartDisconnected() {
                mReports.add("disconnected");
            }
        });
        observer.startObserver();
        String android0 = "/devices/virtual/android_usb/android0";

        uevent(android0, "CONNECTED");
        assertEquals("connected", next());
        assertTrue(observer.isVuartConnected());

        // Another gadget's uevent and an unknown state change nothing.
        uevent("/devices/virtual/android_usb/android1", "DISCONNECTED");
        uevent(android0, "SUSPENDED");
        uevent(android0, "CONFIGURED");
        // Ignored events queue no report, so this "connected" comes from CONFIGURED; any report
        // from the three events before it would come first and fail here.
        assertEquals("connected", next());
        assertTrue(observer.isVuartConnected());

        uevent(android0, "DISCONNECTED");
        assertEquals("disconnected", next());
        assertFalse(observer.isVuartConnected());
        observer.stopObserver();
    }
}
