package com.tortebex.easylink.listener;

/**
 * Told the progress of a remote key injection, and asked whether the network can be used.
 */
public interface IRKIStatusListener {
    boolean isNetworkEnable();

    void onDisplayStatus(String displayMessage);
}
