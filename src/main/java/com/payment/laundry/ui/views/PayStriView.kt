/*
 * Connects the shared ReaderScreen layout to a payment view model and adds two dialogs over it.
 * Two remembered flags decide which dialog shows. Scanning starts card reader discovery and raises
 * the reader flag. Printer connect starts discovery with the context and raises the printer flag.
 * Each dialog lowers its own flag when closed.
 */
package com.payment.laundry.ui.views

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.payment.laundry.ui.viewModels.PayStriViewModel

/**
 * The Paystri screen: the reader and printer buttons (payStri*Label), their device dialogs and the
 * log.
 */
@Composable
fun PayStriView(viewModel: PayStriViewModel, isPermissionsGranted: Boolean, context: Context) {
    var showReaders by remember { mutableStateOf(false) }
    var showPrinters by remember { mutableStateOf(false) }
    ReaderScreen(
        logText = viewModel.logText,
        enabled = isPermissionsGranted,
        labels = listOf(payStriScanLabel, payStriDisconnectLabel, payStriPrinterConnectLabel, payStriPrinterDisconnectLabel, payStriClearLogsLabel),
        onScan = {
            viewModel.startCardReaderDiscovery()
            showReaders = true
        },
        onDisconnect = { viewModel.disconnectDevice() },
        onPrinterConnect = {
            viewModel.startDiscovery(context)
            showPrinters = true
        },
        onPrinterDisconnect = { viewModel.disconnectPrinter() },
        onClearLogs = { viewModel.clearLogs() }
    )
    if (showReaders) {
        DeviceListDialog(onDismiss = { showReaders = false }) {
            BluetoothDeviceListContent(viewModel) { showReaders = false }
        }
    }
    if (showPrinters) {
        val close = { showPrinters = false }
        // Closing by Back or an outside tap also stops printer discovery before the flag is
        // lowered.
        DeviceListDialog(onDismiss = { viewModel.stopDiscovery(); close() }) {
            // The content is built from close, the view model and the context once per view model
            // and context pair, then invoked on each composition.
            remember(viewModel, context) { BluetoothDeviceListDialogForPrinterPayStriContent(close, viewModel, context) }()
        }
    }
}
