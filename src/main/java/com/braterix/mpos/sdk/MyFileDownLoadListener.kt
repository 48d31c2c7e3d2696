/*
 * Receives file download progress from the EasyLink device library and never asks it to cancel.
 */
package com.braterix.mpos.sdk

import com.tortebex.easylink.listener.FileDownloadListener

internal class MyFileDownLoadListener : FileDownloadListener {
    override fun onDownloadProgress(downloadFiles: Int, totalFiles: Int) {
        val downloadProgress: String = "$downloadFiles/$totalFiles"
    }

    override fun cancelDownload(): Boolean {
        return false
    }
}
