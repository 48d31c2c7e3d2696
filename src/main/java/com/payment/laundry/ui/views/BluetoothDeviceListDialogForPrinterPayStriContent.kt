/*
 * Shows a padded column with a "Select your Printer" title that dismisses on tap, followed by a
 * scrolling list of the view model's printer devices. Tapping a row whose target is non-null stops
 * discovery, asks the view model to connect to that target using the held context, and then closes
 * the dialog. The caller supplies the dismiss callback, view model and context, and renders the
 * content by invoking the instance inside composition.
 */
package com.payment.laundry.ui.views

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.payment.laundry.ui.viewModels.PayStriViewModel

class BluetoothDeviceListDialogForPrinterPayStriContent(
    private val onDismiss: () -> Unit,
    private val viewModel: PayStriViewModel,
    private val context: Context
) {

    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(16.dp)) {
            // Dismiss the dialog
            Text("Select your Printer", modifier = Modifier.clickable(onClick = onDismiss))
            Spacer(modifier = Modifier.height(8.dp))

            // Display the list of discovered Bluetooth devices
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                // Every row gets the device's name and target along with the view model's current
                // connected printer, read when the row is composed.
                items(viewModel.printerDevices) { device ->
                    PrinterDeviceItemPayStri(
                        device.deviceName,
                        device.target,
                        viewModel.getConnectedPrinter()
                    ) {
                        // Rows with a null target ignore taps, so the dialog stays open.
                        device.target?.let {// Stop discovery before connection
                            viewModel.stopDiscovery()
                            viewModel.connectToPrinter(it, context)
                            device.deviceType
                            // Dismissal comes only after the connect request has been issued.
                            onDismiss()
                        }
                    }
                }
            }

        }
    }
}
