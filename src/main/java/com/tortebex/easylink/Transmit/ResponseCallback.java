package com.tortebex.easylink.Transmit;

/**
 * Outcome of a connection attempt to the RKI server.
 */
interface ResponseCallback {
    void onSuccess(byte[] data);

    boolean isNetworkEnable();

    void onFailed(int errorCode);
}
