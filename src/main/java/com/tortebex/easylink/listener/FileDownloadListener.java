package com.tortebex.easylink.listener;

/**
 * Follows a file download to the reader; returning true from cancelDownload stops it.
 */
public interface FileDownloadListener {
    void onDownloadProgress(int current, int total);

    boolean cancelDownload();
}
