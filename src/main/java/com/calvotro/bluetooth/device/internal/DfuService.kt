package com.calvotro.bluetooth.device.internal

import android.app.Activity
import no.nordicsemi.android.dfu.DfuBaseService

/**
 * The DFU library's service that streams a firmware archive to the reader. SecureBoardSession
 * starts it with notifications disabled, so no notification ever opens a target.
 */
class DfuService : DfuBaseService() {
    override fun getNotificationTarget(): Class<out Activity>? = null
}
