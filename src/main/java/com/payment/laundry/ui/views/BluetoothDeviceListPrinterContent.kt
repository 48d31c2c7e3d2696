/*
 * Builds a printer-selection panel in Compose. A vertical column shows a title, an 8dp gap, then a
 * lazy list with one row for each entry in the view model's printerDevices. Each row gets the
 * device name, its target, the model's connectedPrinter, and a remembered PrinterDeviceClick built
 * from the device, model, context and dismiss callback.
 */
package com.payment.laundry.ui.views

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.payment.laundry.ui.viewModels.TransactionsViewModel

/**
 * The constructor fixes the dismiss callback, view model and context that every row's click
 * handler shares.
 */
internal class BluetoothDeviceListPrinterContent(
    private val onDismiss: () -> Unit,
    private val model: TransactionsViewModel,
    private val context: Context
) {
    /**
     * Because invoke is an operator, an instance can be called like a composable function, as in
     * content().
     */
    @Composable operator fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Tapping the title closes the dialog
            Text(
                text = "Select your Printer",
                modifier = Modifier.clickable {
                    onDismiss.invoke()
                }
            )
            Spacer(modifier = Modifier.height(8.dp))
            LazyColumn(
                modifier = Modifier.fillMaxWidth()
            ) {
                // If printerDevices is empty, only the title and spacer appear.
                items(model.printerDevices) { device ->
                    PrinterDeviceItem(
                        device.deviceName,
                        device.target,
                        model.connectedPrinter,
                        remember(device, model, context, onDismiss) {
                            PrinterDeviceClick(device, model, context, onDismiss)
                        }
                    )
                }
            }
        }
    }
}
