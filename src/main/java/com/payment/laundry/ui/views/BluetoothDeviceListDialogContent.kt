/*
 * Shows a padded column with a title and a lazily scrolled list of Bluetooth devices read from
 * shared mutable state, one row per device. Tapping a row asks the transactions view model to
 * connect to that device by name and address, then calls the dismiss callback. The class is called
 * like a composable function.
 */
package com.payment.laundry.ui.views

import android.bluetooth.BluetoothDevice
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.payment.laundry.ui.viewModels.TransactionsViewModel

/**
 * Column content for [BluetoothDeviceListDialog]. `invoke` is the slot body.
 */
internal class BluetoothDeviceListDialogContent(
    private val viewModel: TransactionsViewModel,
    private val onDismiss: () -> Unit,
    private val devices: MutableState<List<BluetoothDevice>>,
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Select your mPOS device")
            Spacer(modifier = Modifier.height(8.dp))
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                // Reading devices.value during composition makes this list recompose whenever a
                // new list is assigned to the state.
                items(devices.value) { device ->
                    val name = device.name
                    val address = device.address


                    // The click lambda is remembered with these three keys, so each row keeps the
                    // same instance across recompositions until one of them changes.
                    val onClick = remember(device, viewModel,onDismiss) {
                        {
                            viewModel.connectToTheDevice(device.name, device.address)
                            // Dismiss runs only after the connect call has returned.
                            onDismiss()
                        }
                    }
                    BluetoothDeviceItem(
                        name = name,
                        address = address,
                        onClick =onClick
                    )
                }
            }
        }
    }
}
