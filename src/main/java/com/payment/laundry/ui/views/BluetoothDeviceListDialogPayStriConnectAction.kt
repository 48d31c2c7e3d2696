/*
 * A reusable click action that asks the view model to connect to the given reader, then dismisses
 * the dialog.
 */
package com.payment.laundry.ui.views

import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.payment.laundry.ui.viewModels.PayStriViewModel

class BluetoothDeviceListDialogPayStriConnectAction(
    private val viewModel: PayStriViewModel,
    private val device: ReaderInfo,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        viewModel.connectToTheDevice(device)
        onDismiss()
    }
}
