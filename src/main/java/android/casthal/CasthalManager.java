package android.casthal;

import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;

/**
 * Client side of the "casthalservice" binder. Each call of getInstance looks the service up
 * anew, so no instance outlives the service it wraps.
 */
public final class CasthalManager {
    /**
     * Null when no service was registered at lookup; checked on every call.
     */
    private final ICasthalManager mService;

    private CasthalManager(ICasthalManager service) {
        mService = service;
    }

    /**
     * Never returns null. When the lookup finds no service, the wrapper holds null and its calls
     * answer false.
     */
    public static CasthalManager getInstance(Context context) {
        return new CasthalManager(
                ICasthalManager.Stub.asInterface(ServiceManager.getService("casthalservice")));
    }

    /** False when the service is not running or cannot be reached. */
    public boolean isBostonChargerConnected() {
        try {
            return mService != null && mService.isBostonChargerConnected();
        } catch (RemoteException e) {
            return false;
        }
    }
}
