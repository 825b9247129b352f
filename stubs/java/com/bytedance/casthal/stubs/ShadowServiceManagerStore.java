// Stand-in for servicemanager, under Robolectric; README names it.
package com.bytedance.casthal.stubs;

import android.os.IBinder;
import android.os.ServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in for servicemanager: Robolectric's own shadow drops addService, so this one keeps each
 * added binder and answers getService and checkService from them before the framework's own.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowServiceManagerStore extends ShadowServiceManager {
    private static final Map<String, IBinder> sAdded = new ConcurrentHashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        sAdded.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder added = sAdded.get(name);
        return added != null ? added : ShadowServiceManager.getService(name);
    }

    @Implementation
    protected static IBinder checkService(String name) {
        IBinder added = sAdded.get(name);
        return added != null ? added : ShadowServiceManager.checkService(name);
    }

    @Resetter
    public static void reset() {
        sAdded.clear();
        ShadowServiceManager.reset();
    }
}
