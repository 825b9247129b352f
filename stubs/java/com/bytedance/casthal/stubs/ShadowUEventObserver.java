// Stand-in for the kernel's uevent socket, under Robolectric; README names it.
package com.bytedance.casthal.stubs;

import android.os.UEventObserver;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the kernel's uevent socket: UEventObserver's thread waits on {@link #UEVENTS},
 * which a test feeds with uevents in the kernel's form (KEY=value parts, each ended by \0).
 */
@Implements(value = UEventObserver.class, isInAndroidSdk = false)
public class ShadowUEventObserver {
    public static final BlockingQueue<String> UEVENTS = new LinkedBlockingQueue<>();

    @Implementation
    protected static String nativeWaitForNextEvent() {
        try {
            return UEVENTS.take();
        } catch (InterruptedException e) {
            return null;
        }
    }
}
