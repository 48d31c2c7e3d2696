/*
 * Sets up the Braterix screen and its Compose view. onCreate asks for the Bluetooth and location
 * permissions and builds the reader SDK through the shared TransactionsViewModel. The view enables
 * its buttons once permissions come back granted, lists bonded devices for the reader, and runs a
 * printer discovery for the printer list. The connection state lives in the view model, not in the
 * activity, so only a finishing activity tears it down.
 */
package com.payment.laundry.ui.screens.braterix

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.MutableLiveData
import com.payment.laundry.ui.theme.LaundryPOSApplicationTheme
import com.payment.laundry.ui.viewModels.TransactionsViewModel
import com.payment.laundry.ui.views.BluetoothDeviceListDialogContent
import com.payment.laundry.ui.views.BluetoothDeviceListPrinterContent
import com.payment.laundry.ui.views.DeviceListDialog
import com.payment.laundry.ui.views.ReaderScreen
import com.payment.laundry.ui.views.braterixScanLabel
import com.payment.laundry.ui.views.braterixDisconnectLabel
import com.payment.laundry.ui.views.braterixPrinterConnectLabel
import com.payment.laundry.ui.views.braterixPrinterDisconnectLabel
import com.payment.laundry.ui.views.braterixClearLogsLabel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The Braterix screen: connects a paired EasyLink reader and the receipt printer, and shows the
 * log. Payments themselves arrive by push ([TransactionsViewModel.transact]).
 */
@AndroidEntryPoint
class BraterixActivity : Hilt_BraterixActivity() {
    @Inject
    lateinit var viewModel: TransactionsViewModel

    /**
     * Starts false, so the view's controls stay disabled until the permission result arrives.
     */
    private val permissionsGranted = MutableLiveData(false)
    /**
     * Registered as a property initializer, so the launcher exists before the activity is started,
     * as the result API requires. Granted only if no permission came back false; for example
     * {SCAN: true, CONNECT: false, FINE: true} gives false.
     */
    private val requestPermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            permissionsGranted.postValue(permissions.values.contains(false).not())
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake while the screen waits for payments.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // From Android 12 (API level 31), scanning and connecting need their own runtime
        // permissions; older versions only need fine location.
        requestPermissions.launch(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) else arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        )
        // Runs after super.onCreate, where injection has already set viewModel. On a rotation,
        // initBraterix returns at once because the SDK already exists.
        viewModel.initBraterix(this)
        setContent {
            LaundryPOSApplicationTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFFF0F1F7)) {
                    val isPermissionsGranted = permissionsGranted.observeAsState()
                    // observeAsState starts from the LiveData's current value, false, so the
                    // fallback to true applies only to a null value.
                    BraterixView(viewModel, isPermissionsGranted.value ?: true, this)
                }
            }
        }
    }

    override fun onDestroy() {
        // As on the Paystri screen: the reader stays connected across a rotation
        if (isFinishing) {
            viewModel.disconnectDevice()
            // clearLogs sets the log to an empty string, without the "Log Output" header, so a
            // later visit starts blank.
            viewModel.clearLogs()
        }
        super.onDestroy()
    }
}

/** The readers this device is paired with, the ones the EasyLink link can reach. */
private fun pairedDevices(context: Context): List<BluetoothDevice> = try {
    // Any missing link in the chain (no Bluetooth service, no adapter, or no bonded set) gives an
    // empty list instead of a crash.
    context.getSystemService(BluetoothManager::class.java)?.adapter?.bondedDevices?.toList() ?: emptyList()
} catch (e: SecurityException) {
    // Reading bonded devices without the connect permission throws here, and the list then shows
    // empty.
    emptyList()
}

@Composable
fun BraterixView(viewModel: TransactionsViewModel, isPermissionsGranted: Boolean, context: Context) {
    // Filled only when Scan is pressed, as a snapshot of the bonded devices at that moment.
    val devices: MutableState<List<BluetoothDevice>> = remember { mutableStateOf(emptyList()) }
    var showReaders by remember { mutableStateOf(false) }
    var showPrinters by remember { mutableStateOf(false) }
    ReaderScreen(
        logText = viewModel.logText,
        enabled = isPermissionsGranted,
        labels = listOf(braterixScanLabel, braterixDisconnectLabel, braterixPrinterConnectLabel, braterixPrinterDisconnectLabel, braterixClearLogsLabel),
        onScan = {
            devices.value = pairedDevices(context)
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
        val close = { showReaders = false }
        DeviceListDialog(onDismiss = close) {
            // The remembered content function is created once per view model and called on every
            // recomposition of the dialog.
            remember(viewModel) { BluetoothDeviceListDialogContent(viewModel, close, devices) }()
        }
    }
    if (showPrinters) {
        val close = { showPrinters = false }
        // Dismissing the dialog from outside stops the discovery that onPrinterConnect started,
        // then hides the dialog.
        DeviceListDialog(onDismiss = { viewModel.stopDiscovery(); close() }) {
            remember(viewModel, context) { BluetoothDeviceListPrinterContent(close, viewModel, context) }()
        }
    }
}
