/*
 * Shows a padded column with a heading above a scrolling list of the view model's card reader
 * devices. Each row displays a device's Bluetooth name and identifier and gets a click action
 * built from the view model, that device and the dismiss callback.
 */
package com.payment.laundry.ui.views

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

import com.payment.laundry.ui.viewModels.PayStriViewModel

/**
 * BluetoothDeviceListContent is a composable function that displays the list of Bluetooth card reader devices.
 *
 * Props:
 * - viewModel: The ViewModel containing the logic for managing Bluetooth devices.
 * - onDismiss: A callback to close the dialog
 * */
@Composable
fun BluetoothDeviceListContent(
    viewModel: PayStriViewModel,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Select your mPOS device")

        Spacer(Modifier.height(8.dp))

        // This 16dp padding adds to the column's own 16dp, so rows sit 32dp in from each side of
        // the container.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // One row is emitted per entry in cardReaderDevices; an empty list leaves only the
            // heading and spacer visible.
            items(viewModel.cardReaderDevices) { device ->
                BluetoothDeviceItemPayStri(
                    text = device.bluetoothName,
                    value = device.bluetoothIdentifier,
                    onClickAction = remember(viewModel, device, onDismiss) {
                        // Keyed on all three inputs, so the action object is reused across
                        // recompositions and rebuilt only when one of them changes.
                        BluetoothDeviceListDialogPayStriConnectAction(viewModel, device, onDismiss)
                    },
                )
            }
        }
    }
}
