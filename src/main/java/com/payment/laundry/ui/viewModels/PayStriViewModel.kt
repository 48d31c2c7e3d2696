/*
 * Runs a card-present payment flow and a receipt printer, and exposes their state to Compose and
 * LiveData observers. Card readers are found with startCardReaderDiscovery, chosen with
 * connectToTheDevice, and tracked by cardReaderStatusCallback, which sets the connection flag that
 * readCard checks. readCard collects card-read events, hands a token to authorisePayment, and
 * writes every failed or finished outcome to a Firestore document through updateStatusToFirebase.
 * The printer side discovers Epson devices, saves the chosen target in preferences and mirrors it
 * into LiveData through a listener that registerListener installs. Most steps append a line to
 * logText, which serves as an on-screen log.
 */
package com.payment.laundry.ui.viewModels

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calvotro.sdk.gosdk.cs.model.CSGoSdkCallback
import com.calvotro.sdk.gosdk.cs.model.CardReaderStatus
import com.calvotro.sdk.gosdk.cs.model.ReadCardState
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.Discovery
import com.google.firebase.firestore.FirebaseFirestore
import com.payment.laundry.network.requestBody.AuthorisePaymentBody
import com.payment.laundry.repository.PaymentRepository
import com.payment.laundry.ui.screens.paystri.utils.GoSDKCreator
import com.payment.laundry.utils.Preferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import org.json.JSONObject
import unnamed.EpsonPrinterHelper

@Singleton
class PayStriViewModel @Inject constructor(
    private val repository: PaymentRepository,
    private val preferences: Preferences,
    @ApplicationContext private val context: Context
) : ViewModel() {
    /**
     * Set true just before the authorisation request and false once it returns or throws;
     * postValue lets this happen off the main thread.
     */
    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> get() = _isLoading
    /**
     * Set by connectToTheDevice before connecting, so that disconnectDevice knows which reader to
     * release.
     */
    var readerInfo: ReaderInfo? = null
    /**
     * Compose state that handlers append to as "${logText}…". Outside code can only read it or
     * reset it through clearLogs.
     */
    var logText by mutableStateOf("Log Output \n")
        private set
    /**
     * Filled by startCardReaderDiscovery. It is cleared only when a new scan starts, so a reader
     * emitted twice in one scan appears twice.
     */
    private val _cardReaderDevices: SnapshotStateList<ReaderInfo> = mutableStateListOf()
    val cardReaderDevices: List<ReaderInfo> get() = _cardReaderDevices

    /**
     * A getter, not a stored value: each read calls GoSDKCreator.get again, so a null check and a
     * later use are separate calls.
     */
    val goSdk get() = GoSDKCreator.get(context, preferences)
    private val _isConnected = MutableLiveData<Boolean>()
    val isConnected: LiveData<Boolean> get() = _isConnected
    /**
     * Turns reader status events into the _isConnected flag and log lines. Only Connected sets the
     * flag true; Connecting, Disconnected and onError set it false. Other statuses only log.
     */
    val cardReaderStatusCallback: CSGoSdkCallback<CardReaderStatus> =
        object : CSGoSdkCallback<CardReaderStatus>() {
            override fun onError(e: Throwable) {
                // An SDK error counts as disconnected, so readCard refuses to start until a new
                // Connected event arrives.
                _isConnected.postValue(false)
                logText =
                    "${logText}Something went wrong with go sdk\n${e.message}\n\n"
            }

            override fun onNext(result: CardReaderStatus) {
                // BatteryPercentChanged is deliberately ignored; each other branch appends one
                // line to the log.
                when (result) {
                    is CardReaderStatus.BatteryPercentChanged -> {
                    }

                    is CardReaderStatus.Connected -> {
                        _isConnected.postValue(true)
                        logText = "${logText}Connected\n"
                    }

                    is CardReaderStatus.Connecting -> {
                        _isConnected.postValue(false)
                        logText = "${logText}Connecting\n"
                    }

                    is CardReaderStatus.Disconnected -> {
                        _isConnected.postValue(false)
                        logText = "${logText}Disconnected\n"
                    }

                    is CardReaderStatus.BleFirmwareUpdateInProgress -> {
                        logText = "${logText}Ble Firmware Update In Progress\n"
                    }

                    is CardReaderStatus.CheckingForUpdate -> {
                        logText = "${logText}Checking For Update\n"
                    }

                    is CardReaderStatus.Deleted -> {
                        logText = "${logText}Deleted\n"
                    }

                    is CardReaderStatus.Ready -> {
                        logText = "${logText}Ready\n"
                    }

                    is CardReaderStatus.ResetInProgress -> {
                        logText = "${logText}ResetInProgress\n"
                    }

                    is CardReaderStatus.RkiInProgress -> {
                        logText = "${logText}Rki In Progress\n"
                    }

                    is CardReaderStatus.SpFirmwareUpdateInProgress -> {
                        logText = "${logText}Sp Firmware Update In Progress\n"
                    }

                    is CardReaderStatus.UpdateComplete -> {
                        logText = "${logText}Update Complete\n"
                    }
                }
            }
        }

    fun startCardReaderDiscovery() {
        // With no SDK instance, the scan is abandoned and only a log line records it.
        if (goSdk == null) {
            logText += "Something went wrong with go sdk!\n"
            return
        }
        _cardReaderDevices.clear()
        // Scanning runs in viewModelScope, so the collection stops when the view model is cleared.
        viewModelScope.launch(Dispatchers.Main) {
            try {
                val data = goSdk!!.scanForReaders()
                // Scan errors are shown only while no reader is connected. Errors raised once a
                // reader is connected produce no log line.
                data.catch { e ->
                    if (_isConnected.value != true) {
                        logText = "${logText}Failed to find card reader!\n ${e.message}\n"
                    }
                }.collectLatest { data ->
                    _cardReaderDevices.add(data)
                }
            } catch (e: Exception) {
                // Exceptions thrown outside the flow, such as from scanForReaders itself, follow
                // the same connected-only suppression rule.
                if (_isConnected.value != true) {
                    logText = "${logText}Failed to find card reader!\n${e.message}\n"
                }
            }
        }
    }

    fun connectToTheDevice(data: ReaderInfo) {
        try {
            goSdk?.apply {
                // The reader is recorded before connect is called, so it is set even if connect
                // throws afterwards.
                readerInfo = data
                goSdk?.connect(data)
            }
        } catch (e: Exception) {
            logText = "${logText}Something went wrong!!\n${e.message}\n"
        }
    }

    fun disconnectDevice() {
        // Any open transaction is cancelled before the reader is disconnected. Exceptions only
        // reach the log.
        try {
            goSdk?.apply {
                cancelTransaction()
                disconnect(readerInfo!!)
            }
        } catch (e: Exception) {
            logText = "${logText}Something went wrong!!\n${e.message}\n"
        }
    }

    override fun onCleared() {
        // The preference listener is removed first, then the reader is released, before the base
        // class clears the scope.
        unRegisteredListener()
        disconnectDevice()
        super.onCleared()
    }

    /**
     * Both preconditions are checked in order, SDK present and then reader connected. A failed
     * check writes a FAILED status and returns without reading. domain and merchantId become empty
     * strings when null.
     */
    fun readCard(
        amount: String,
        firebaseDocumentId: String?,
        orderId: String?,
        domain: String?,
        username: String?,
        password: String?,
        merchantId: String?
    ) {
        if (goSdk == null) {
            updateStatusToFirebase(
                firebaseDocumentId, amount, "FAILED", "Something went wrong with go sdk!!!", null
            )
            logText = "${logText}Something went wrong with go sdk!!!\n"
            return
        }
        if (_isConnected.value != true) {
            updateStatusToFirebase(
                firebaseDocumentId, amount, "FAILED", "Card reader is not connected", null
            )
            logText = "${logText}Card reader is not connected\n"
            return
        }
        viewModelScope.launch(Dispatchers.Main) {
            try {
                // collectLatest handles each read state as it arrives. Progress events add a line
                // each, and a completed read with a token starts authorisation.
                goSdk!!.readCard().collectLatest { drState ->
                    when (drState) {
                        is ReadCardState.OnReadCardComplete -> {
                            // A completed read without a token counts as a failed read, not an
                            // error, and is reported as FAILED.
                            if (drState.token != null) {
                                logText = "${logText}Successfully read card!!\n"
                                authorisePayment(
                                    drState.token!!,
                                    amount,
                                    firebaseDocumentId,
                                    drState.cardholderName,
                                    orderId,
                                    username,
                                    password,
                                    domain ?: "",
                                    merchantId ?: "",
                                    drState.applicationExpirationDate
                                )
                            } else {
                                updateStatusToFirebase(
                                    firebaseDocumentId,
                                    amount,
                                    "FAILED",
                                    "Failed to read card!!",
                                    null
                                )
                                logText = "${logText}Failed to read card!!\n"
                            }
                        }

                        is ReadCardState.OnReadCardError -> {
                            updateStatusToFirebase(
                                firebaseDocumentId,
                                amount,
                                "FAILED",
                                "Failed to read card!!",
                                null
                            )
                            logText = "${logText}Failed to read card\n${drState.error.message}\n"
                        }

                        is ReadCardState.OnReadCardProgress -> {

                            logText = "${logText}Reading Card!!!\n"
                        }
                    }
                }
            } catch (e: Exception) {
                // Exceptions from starting or collecting the read flow are reported to Firestore
                // with the same message as read errors, but the log line includes the exception
                // text.
                updateStatusToFirebase(
                    firebaseDocumentId,
                    amount,
                    "FAILED",
                    "Failed to read card!!",
                    null
                )
                logText = "${logText}Failed to read card\n${e.message}\n"
            }
        }
    }

    /**
     * Sends one authorisation request and records the result. Only a 200 response whose text is
     * "Approval" and whose status is "A" counts as APPROVED. Any other 200 body, a non-200 code or
     * an exception is stored as FAILED.
     */
    fun authorisePayment(
        token: String,
        amount: String,
        firebaseDocumentId: String?,
        cardholderName: String,
        orderId: String?,
        username: String?,
        password: String?,
        domain: String,
        merchantId: String,
        cardExpiry: String?
    ) {
        _isLoading.postValue(true)
        // Runs on viewModelScope's default dispatcher, so the repository call must itself move
        // blocking I/O off the main thread.
        viewModelScope.launch {
            try {
                // The endpoint comes from a system property if set, otherwise from the built-in
                // template; format puts domain in place of %s, so domain "abc" makes the host
                // start with "abc.". Currency, capture and tokenize are fixed, and the amount
                // string is sent unchanged.
                val response = repository.authorisePayment(
                    System.getProperty("laundry.payment.auth.url", "https://%s.cardconnect.com/cardconnect/rest/auth").format(domain),
                    AuthorisePaymentBody(
                        merchid = merchantId,
                        account = token,
                        expiry = cardExpiry ?: "1228",
                        amount = amount,
                        orderId = orderId ?: "",
                        currency = "USD",
                        name = cardholderName,
                        capture = "y",
                        tokenize = "y"
                    ), username ?: "", password ?: ""
                )
                // The loading flag is cleared before the response is inspected, so every branch
                // below runs with loading already false.
                _isLoading.postValue(false)
                if (response.code() == 200) {
                    // A 200 response with a null body skips the block entirely: no log line and no
                    // Firestore update.
                    response.body()?.let {
                        // Copies the response fields into a map so Firestore stores them as
                        // separate fields. When a map is passed, updateStatusToFirebase stores it
                        // instead of the toString text.
                        val data: HashMap<String, String?> = hashMapOf(
                            "amount" to it.amount,
                            "resptext" to it.resptext,
                            "orderId" to it.orderId,
                            "commcard" to it.commcard,
                            "cvvresp" to it.cvvresp,
                            "respcode" to it.respcode,
                            "batchid" to it.batchid,
                            "avsresp" to it.avsresp,
                            "entrymode" to it.entrymode,
                            "merchid" to it.merchid,
                            "token" to it.token,
                            "authcode" to it.authcode,
                            "respproc" to it.respproc,
                            "bintype" to it.bintype,
                            "receipt" to it.receipt,
                            "expiry" to it.expiry,
                            "retref" to it.retref,
                            "respstat" to it.respstat,
                            "account" to it.account
                        )
                        // Both conditions must hold; for example, a response with text "Approval"
                        // but status "B" is recorded as FAILED along with its full field map.
                        if (it.resptext == "Approval" && it.respstat == "A") {
                            logText = "${logText}Payment Success!!\n"
                            updateStatusToFirebase(
                                firebaseDocumentId,
                                amount,
                                "APPROVED",
                                response.body().toString(),
                                data
                            )
                        } else {
                            logText = "${logText}Payment Failed\n${response.message()}\n"
                            updateStatusToFirebase(
                                firebaseDocumentId,
                                amount,
                                "FAILED",
                                response.body().toString(),
                                data
                            )
                        }
                    }

                } else {
                    // Non-200 responses carry only the HTTP reason message, with no field map.
                    val msg = response.message()
                    logText = "${logText}Payment Failed\n$msg\n"
                    updateStatusToFirebase(firebaseDocumentId, amount, "FAILED", msg, null)
                }
            } catch (e: Exception) {
                // The exception's toString, which includes its class name, becomes the stored
                // transaction_response.
                logText = "${logText}Payment Failed\n"
                _isLoading.postValue(false)
                updateStatusToFirebase(firebaseDocumentId, amount, "FAILED", e.toString(), null)
            }
        }
    }

    /**
     * Writes amount, payment_status and transaction_response to a document under env/dev/CHL-POS.
     * A null or empty document id writes nothing. When map is non-null it is stored in place of
     * the response text.
     */
    fun updateStatusToFirebase(
        firebaseDocumentId: String?,
        amount: String,
        status: String,
        transactionResponse: String,
        map: HashMap<String, String?>?
    ) {
        // Null is mapped to "", so this check stops both null and empty ids before Firestore is
        // touched.
        if ((firebaseDocumentId ?: "").isNotEmpty()) {
            try {
                val firestoreInstance =
                    FirebaseFirestore.getInstance().collection("env").document("dev")
                        .collection("CHL-POS")

                if (firebaseDocumentId != null) {
                    firestoreInstance.document(firebaseDocumentId).update(
                        "amount",
                        amount.toDouble(),
                        "payment_status",
                        status,
                        "transaction_response",
                        map ?: transactionResponse
                    )
                } else {
                    firestoreInstance.add(
                        hashMapOf(
                            "amount" to amount.toDouble(),
                            "payment_status" to status,
                            "transaction_response" to (map ?: transactionResponse)
                        )
                    )
                }
            } catch (e: Exception) {
                // Only exceptions thrown while building the write are caught here; the returned
                // task's outcome is not observed.
                logText = "${logText}Failed\n${e.message}\n"
            }
        }
    }

    fun clearLogs() {
        // Also removes the "Log Output" header line set at construction.
        logText = ""
    }

    // ===================================== PRINTER_METHODS_AREA =========================================
    private val epsonPrinterHelper = EpsonPrinterHelper()
    /**
     * Filled by startDiscovery's callback, one entry per discovered printer, and cleared when a
     * new discovery starts.
     */
    private val _devices: SnapshotStateList<DeviceInfo> = mutableStateListOf()
     val printerDevices: List<DeviceInfo> get() = _devices
    fun startDiscovery(context: Context) {
        _devices.clear()
        try {
            // Discovery errors are only written to Logcat; the UI log and device list are left as
            // they are.
            epsonPrinterHelper.discoverPrinters(context = context) { data ->
                _devices.add(data)
            }
        } catch (e: Exception) {
            Log.e("EPOS-EXCEPTION", "startDiscovery IN VIEWMODEL")
        }
    }

    /**
     * Returns the saved printer target; an empty string means no printer is saved.
     */
    fun getConnectedPrinter(): String = preferences.getString("connected_printer")
    /**
     * Fed by registerListener with the current value and then by prefListener on each change to
     * the saved printer key.
     */
    private val _connectedPrinter: MutableLiveData<String> = MutableLiveData()
    fun getConnectedPrinterLiveData(): LiveData<String> = _connectedPrinter

    fun disconnectPrinter() {
        // Only the saved target is cleared; the helper's live connection is not closed here. The
        // preference listener then posts "".
        preferences.putString("connected_printer", "")
    }

    /**
     * Held in a field so the same instance can be unregistered and stays reachable while
     * registered. Changes to keys other than connected_printer are ignored.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "connected_printer") {
                val data = sharedPreferences.getString(key, "")
                _connectedPrinter.postValue(data ?: "")
            }
        }

    fun registerListener() {
        // Posts the current value first, so observers have it before any change arrives. It must
        // be paired with unRegisteredListener, which onCleared calls.
        _connectedPrinter.postValue(getConnectedPrinter())
        preferences.getPreferenceReference().registerOnSharedPreferenceChangeListener(prefListener)
    }

    fun unRegisteredListener() {
        preferences.getPreferenceReference().unregisterOnSharedPreferenceChangeListener(prefListener)
    }

    /**
     * Returns true only when the helper reports success. A false result changes nothing, and an
     * exception is logged, toasted and turned into false.
     */
    fun connectToPrinter(target: String, context: Context): Boolean {
        return try {
            val isSuccess = epsonPrinterHelper.connectToPrinter(
                model = 32,
                lang = 0,
                target = target,
                context = context
            )
            if (isSuccess) {
                // Clearing the key before writing the target makes the stored value change even
                // when the same target is reconnected.
                preferences.putString("connected_printer", "")
                preferences.putString("connected_printer", target)
                logText = "${logText}Printer Connected Successfully!\n"
                // The toast is posted to the main looper because this method may be called from a
                // background thread.
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, "Printer Connected Successfully!", Toast.LENGTH_SHORT)
                        .show()
                }
                true   // ✅ connected
            } else {
                false  // ❌ failed
            }

        } catch (e: Exception) {
            logText = "${logText}Printer filed to connect!!\n"
            Log.e("EPOS-EXCEPTION", "startDiscovery IN VIEWMODEL")
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "Printer filed to connect!", Toast.LENGTH_SHORT)
                    .show()
            }
            false
        }

    }

    /**
     * Prints only to the saved printer. With none saved, it reports "Printer Not Connected!" and
     * stops. If the helper is already connected it prints at once; otherwise it reconnects first
     * and prints only if that succeeds.
     */
    fun checkPrinterConnectionAndPrint(
        context: Context,
        dataPayload: JSONObject,
        firebaseReferenceId:String?
    ) {
        try {
            val printerToConnect = getConnectedPrinter()
            if (printerToConnect.isEmpty()) {
                logText =
                    "${logText}Please connect to printer,saved printer not found\n"
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(
                        context,
                        "Please connect to printer,saved printer not found",
                        Toast.LENGTH_LONG
                    ).show()
                    // The Firebase status update runs inside the posted block, after the toast on
                    // the main thread, not on the calling thread.
                    epsonPrinterHelper.updatePrintStatusToFirebase(firebaseReferenceId,
                        status = "Printer Not Connected!", exception = null)
                }
                return
            }
            if (epsonPrinterHelper.getPrinterConnectionStatus()) {
                epsonPrinterHelper.printReceipt(dataPayload, context,firebaseReferenceId)
            } else {
                // A failed reconnect returns false without printing and without a Firebase status
                // update; only connectToPrinter's own log line records it.
                if (connectToPrinter(target = printerToConnect, context = context)) {
                    epsonPrinterHelper.printReceipt(dataPayload, context,firebaseReferenceId)
                }
            }
        } catch (e: Exception) {
            Log.e("Exception", "startDiscovery IN VIEWMODEL")
            // Sends the exception's class name, messages and full stack trace as a map, next to a
            // fixed status text.
            epsonPrinterHelper.updatePrintStatusToFirebase(firebaseReferenceId,status = "Something went wrong in printer connection", exception = hashMapOf(
                "exceptionType"     to e::class.java.name,
                "message"           to e.message,
                "localizedMessage"  to e.localizedMessage,
                "stackTrace"        to e.stackTraceToString()
            ))
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "Printer filed to print!", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    fun stopDiscovery() {
        // Static call on the ePOS2 Discovery class, ending any printer discovery that
        // startDiscovery began.
        Discovery.stop()
    }

    fun clearPreferences() {
        // Only the login flag is set to false; other saved values, including the printer target,
        // stay.
        preferences.putBoolean("isLogin", false)
    }

    fun destroy() {}
}
