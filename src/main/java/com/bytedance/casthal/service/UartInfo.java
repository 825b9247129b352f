/*
 * Wraps one integer UART state, set in the constructor and read back through getState.
 */
package com.bytedance.casthal.service;

public class UartInfo {
    int mState;

    public UartInfo(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
