/*
 * Watches kernel uevents for the android USB gadget device and turns each USB_STATE value into a
 * connected flag and a configured flag. Each recognised state is reported to a single listener. A
 * caller sets the listener, then calls startObserver so UsbUEventObserver starts receiving
 * matching events; stopObserver ends this. Events that carry only ACCESSORY=START are logged and
 * change no state.
 */
package com.bytedance.casthal.service;

import android.os.UEventObserver;
import android.util.Slog;

public class VuartEventObserver {
    private static final String TAG = "VuartEventObserver";
    /**
     * Only uevents whose text contains this device path reach onUEvent.
     */
    private static final String VUART_STATE_MATCH = "DEVPATH=/devices/virtual/android_usb/android0";
    public interface VuartEventListener {
        void onVuartConnected();

        void onVuartDisconnected();
    }

    private final class  UsbUEventObserver extends UEventObserver {
        @Override
        public void onUEvent(UEvent event) {
            Slog.v(TAG, "USB UEVENT: " + event.toString());

            // USB_STATE takes priority: an event that has it is treated as a state change even if
            // it also carries ACCESSORY.
            String state = event.get("USB_STATE");
            String accessory = event.get("ACCESSORY");
            if (state != null) {
                updateState(state);
            } else if ("START".equals(accessory)) {
                Slog.d(TAG, "got accessory start");
            }
        }
    }

    private UEventObserver mUEventObserver = new UsbUEventObserver();
    private VuartEventListener mVuartEventListener;
    private int mVuartState;
    private int mVuartConfigured;

    public void setConnectStateListener(VuartEventListener listener) {
        mVuartEventListener = listener;
    }

    public void startObserver() {
        mUEventObserver.startObserving(VUART_STATE_MATCH);
    }

    public void stopObserver() {
        mUEventObserver.stopObserving();
    }

    /**
     * True after CONNECTED or CONFIGURED until the next DISCONNECTED. It starts false because
     * mVuartState defaults to 0.
     */
    public boolean isVuartConnected() {
        return mVuartState == 1;
    }

    /**
     * CONNECTED and CONFIGURED both call onVuartConnected, so a listener may be told twice for one
     * plug-in. Unknown strings are only logged and leave both flags unchanged.
     */
    public void updateState(String state) {
        if ("DISCONNECTED".equals(state)) {
            mVuartState = 0;
            mVuartConfigured = 0;
            if (mVuartEventListener != null) {
                mVuartEventListener.onVuartDisconnected();
            }
        } else if ("CONNECTED".equals(state)) {
            mVuartState = 1;
            mVuartConfigured = 0;
            if (mVuartEventListener != null) {
                mVuartEventListener.onVuartConnected();
            }
        } else if ("CONFIGURED".equals(state)) {
            mVuartState = 1;
            mVuartConfigured = 1;
            if (mVuartEventListener != null) {
                mVuartEventListener.onVuartConnected();
            }
        } else {
            Slog.e(TAG, "unknown state " + state);
        }
    }
}
