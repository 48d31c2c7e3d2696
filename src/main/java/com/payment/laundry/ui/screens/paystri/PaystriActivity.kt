/*
 * Asks for the Bluetooth-related runtime permissions (and, below Android S, for Bluetooth to be
 * switched on), merges those results into one LiveData flag, and renders PayStriView with it plus
 * a loader driven by the view model's isLoading. Card reader status from the view model's goSdk is
 * observed with this activity as lifecycle owner. On resume it reconnects to a stored reader when
 * not connected, and a finishing destroy unregisters, disconnects and clears logs.
 */
package com.payment.laundry.ui.screens.paystri

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payment.laundry.ui.theme.LaundryPOSApplicationTheme
import com.payment.laundry.ui.viewModels.PayStriViewModel
import com.payment.laundry.ui.views.Loader
import com.payment.laundry.ui.views.PayStriView
import com.payment.laundry.utils.Preferences
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class PaystriActivity : Hilt_PaystriActivity() {
    @Inject
    lateinit var viewModel: PayStriViewModel

    @Inject
    lateinit var preferences: Preferences

    private val _permissionsGranted = MutableLiveData(false)
    /**
     * Below Android S both launchers are started, and this flag is true only when both the
     * permission result and the Bluetooth result are positive.
     */
    private var permissionsResultGranted = false
    /**
     * From S on, no enable-Bluetooth request is launched, so this starts true and the merged flag
     * rests only on the permission result; below S it stays false until the enable request returns
     * RESULT_OK.
     */
    private var bluetoothResultEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    private val requestEnableBluetooth =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                bluetoothResultEnabled = true
                // The two callbacks can arrive in either order: if permissions are not yet
                // answered this posts false, and the later permission callback posts the merged
                // value.
                _permissionsGranted.postValue(permissionsResultGranted)
            } else {
                bluetoothResultEnabled = false
                _permissionsGranted.postValue(false)
            }
        }

    private val requestMultiplePermissions =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            permissionsResultGranted = permissions.values.contains(false).not()
            _permissionsGranted.postValue(permissionsResultGranted && bluetoothResultEnabled)
        }
    val permissionsGranted: LiveData<Boolean> = _permissionsGranted

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the display awake for as long as this window is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The launchers are registered as field initializers, so they exist before these launches;
        // registration has to happen before the activity is started.
        requestBluetooth()
        attachGoSDKToListener()
        viewModel.registerListener()
        enableEdgeToEdge()
        setContent {
            LaundryPOSApplicationTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = Color(0xFFF0F1F7)
                ) {
                    val isLoading = viewModel.isLoading.observeAsState(false)
                    // With no initial argument, observeAsState starts from the LiveData's current
                    // value, which is false here, so the true fallback below applies only while
                    // the value is null.
                    val isPermissionsGranted = permissionsGranted.observeAsState()
                    PayStriView(viewModel, isPermissionsGranted.value ?: true, this)
                    if (isLoading.value) {
                        Loader()
                    }
                }
            }
        }
    }

    private fun requestBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissionsToRequest = mutableListOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION,
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
            }
            requestMultiplePermissions.launch(permissionsToRequest.toTypedArray())
        } else {
            requestMultiplePermissions.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            requestEnableBluetooth.launch(enableBtIntent)
        }
    }

    private fun attachGoSDKToListener() {
        viewModel.goSdk.observeCardReaderStatus(this, viewModel.cardReaderStatusCallback)
    }

    override fun onDestroy() {
        // Skipped on configuration changes, so a rotation does not drop the reader connection or
        // the logs.
        if (isFinishing) {
            viewModel.unRegisteredListener()
            viewModel.disconnectDevice()
            viewModel.clearLogs()
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground, including after the permission or enable dialogs pause
        // this activity, reconnects to the last known reader unless the view model reports it is
        // connected.
        if (this.viewModel.readerInfo != null && this.viewModel.isConnected.value != true) {
            this.viewModel.connectToTheDevice(this.viewModel.readerInfo!!)
        }
    }

    override fun onPause() {
        super.onPause()
    }
}
