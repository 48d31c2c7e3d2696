package com.payment.laundry.ui.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** A row of a device list: the device's name over its address; a tap chooses it. */
@Composable
fun BluetoothDeviceItem(name: String?, address: String?, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp)
    ) {
        Text(text = name ?: "Unknown device", fontWeight = FontWeight.W500)
        Text(text = address ?: "", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
    }
}

/** The Paystri reader list's row, the same as the Braterix one. */
@Composable
fun BluetoothDeviceItemPayStri(text: String?, value: String?, onClickAction: () -> Unit) =
    BluetoothDeviceItem(text, value, onClickAction)

/** A row of the printer list; the printer now connected is marked. */
@Composable
fun PrinterDeviceItem(deviceName: String?, target: String?, connectedPrinter: String, onClick: () -> Unit) {
    val isConnected = target != null && target == connectedPrinter
    BluetoothDeviceItem(if (isConnected) "${deviceName ?: target} (Connected)" else deviceName, target, onClick)
}

/** The Paystri printer list's row, the same as the Braterix one. */
@Composable
fun PrinterDeviceItemPayStri(deviceName: String?, target: String?, connectedPrinter: String, onClick: () -> Unit) =
    PrinterDeviceItem(deviceName, target, connectedPrinter, onClick)
