package android.casthal;

/** Factory-test requests from the accessory. */
interface IBostonTestEventListener {
    void onReceivedWifiStateChangeReq(int status);
    void onReceivedBtStateChangeReq(int status);
    void onReceivedCmdString(String cmdString);
}
