/*
 * Wraps one integer request state, set in the constructor and read back through getState.
 */
package com.bytedance.casthal.service;

public class RequestStatus {
    int mState;

    public RequestStatus(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }
}
