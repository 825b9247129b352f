package android.casthal;

/** Requests and notices that the accessory sends to the phone. */
interface IBostonCasthalEventListener {
    void onReceivedBootReq(int mode);
    void onReceivedWifiStateRequest();
    void onReceivedBtStateRequest();
    void onReceivedBtMac(String mac);
    void onReceivedSyncTime(long time);
    void onReceivedScreenModeChanged(int screenState);
    void onReceivedAmlogicStateReq();
}
