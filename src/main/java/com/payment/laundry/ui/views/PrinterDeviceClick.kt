/*
 * Click action for a discovered Epson printer. When the device has a target, it stops discovery,
 * connects the view model to that target with the given context, and dismisses. With a null target
 * it does nothing.
 */
package com.payment.laundry.ui.views

import android.content.Context
import com.epson.epos2.discovery.DeviceInfo
import com.payment.laundry.ui.viewModels.TransactionsViewModel

internal class PrinterDeviceClick(
    private val device: DeviceInfo,
    private val viewModel: TransactionsViewModel,
    private val context: Context,
    private val onDismiss: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (device.target != null) {
            viewModel.stopDiscovery()
            viewModel.connectToPrinter(device.target!!, context)
            device.deviceType
            onDismiss()
        }
    }
}
