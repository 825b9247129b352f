// Stand-in for hwservicemanager, under Robolectric; README names it.
package com.bytedance.casthal.stubs;

import android.os.HwBinder;
import android.os.IHwBinder;

import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for hwservicemanager, as a Robolectric shadow of HwBinder: registerService keeps the
 * binder under its instance name, and getService hands it back to whoever asks for that name and
 * an interface the binder serves.
 */
@Implements(value = HwBinder.class, isInAndroidSdk = false)
public class ShadowHwServiceManager {
    private static final Map<String, IHwBinder> sServices = new ConcurrentHashMap<>();

    @RealObject
    private HwBinder mBinder;

    @Implementation
    protected void registerService(String serviceName) {
        sServices.put(serviceName, mBinder);
    }

    @Implementation
    protected static IHwBinder getService(String iFqName, String serviceName, boolean retry) {
        // Ignores retry; an unregistered name throws at once instead of being waited for.
        IHwBinder binder = sServices.get(serviceName);
        if (binder == null || binder.queryLocalInterface(iFqName) == null) {
            throw new NoSuchElementException(iFqName + "/" + serviceName);
        }
        return binder;
    }

    @Resetter
    public static void reset() {
        sServices.clear();
    }
}
