/*
 * Drives the card reader and receipt printer for both the screen and push messages. initBraterix
 * must run first: until it has built the SDK, connectToTheDevice does nothing and transact reports
 * a failure. transact turns the pushed dollar amount into cents, starts the reader transaction,
 * and sends each outcome, including its own failures, to updateStatusToFirebase under the push's
 * document id. Every step appends a line to logText for the screen. On the printer side, discovery
 * fills printerDevices, connectToPrinter saves the chosen target in preferences, and
 * checkPrinterConnectionAndPrint reuses that saved target for each receipt.
 */
package com.payment.laundry.ui.viewModels

import android.content.Context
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
import com.braterix.mpos.models.EnvEnum
import com.braterix.mpos.models.MerchantData
import com.braterix.mpos.models.TransactionResult
import com.braterix.mpos.models.TransactionType
import com.braterix.mpos.sdk.MPOSBraterix
import com.braterix.mpos.sdk.MPOSConnectionCallback
import com.braterix.mpos.sdk.MPOSEMVProcessingCallback
import com.braterix.mpos.sdk.MPOSTransactionCallback
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.Discovery
import com.google.firebase.firestore.FirebaseFirestore
import com.payment.laundry.repository.FirebaseRepository
import com.payment.laundry.utils.Preferences
import java.math.BigDecimal
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject
import unnamed.EpsonPrinterHelper

/**
 * The Braterix counterpart of [PayStriViewModel]: the reader through [MPOSBraterix], the printer
 * through [EpsonPrinterHelper], results written to Firestore. One instance serves the Braterix
 * screen and the push service, so a push pays on the reader that the screen connected.
 */
@Singleton
class TransactionsViewModel @Inject constructor(
    private val repository: FirebaseRepository,
    private val preferences: Preferences
) : ViewModel() {
    /**
     * Compose state that each callback appends to; the screen recomposes on every change, and only
     * clearLogs resets it.
     */
    var logText by mutableStateOf("Log Output \n")
        private set

    /**
     * Null until initBraterix runs; each reader call checks it first.
     */
    private var mposBraterix: MPOSBraterix? = null
    /**
     * Changed with postValue, so the SDK's callbacks may set it from any thread.
     */
    private val _isConnected = MutableLiveData(false)
    val isConnected: LiveData<Boolean> get() = _isConnected

    /**
     * Builds the reader SDK for the signed-in merchant (saved at sign-in). The screen calls it, as
     * the SDK needs a Context; until then a payment push finds no reader.
     */
    fun initBraterix(context: Context) {
        // Returns at once when the SDK already exists, so reopening the screen reuses it. The SDK
        // gets the application context, so this long-lived instance keeps no activity alive.
        if (mposBraterix != null) return
        // Only a stored value of exactly 1 selects production; any other value selects the
        // sandbox.
        val isLive = preferences.getInt("parentIsLiveUser") == 1
        // The same Braterix API credentials that sign-in uses for the merchant look-up
        mposBraterix = MPOSBraterix(
            context.applicationContext,
            MerchantData(
                merchantId = preferences.getString("parentBraterixMerchantId"),
                mid = preferences.getString("braterix_mid"),
                deviceId = preferences.getString("braterix_device_id"),
                env = if (isLive) EnvEnum.PROD else EnvEnum.SB,
                userId = if (isLive) "BRATERIX_LIVE_USERNAME" else "BRATERIX_SANDBOX_USERNAME",
                password = if (isLive) "BRATERIX_LIVE_PASSWORD" else "BRATERIX_SANDBOX_PASSWORD"
            )
        )
    }

    fun connectToTheDevice(name: String, address: String) {
        // Without an SDK there is no log line and no change of state.
        val mpos = mposBraterix ?: return
        mpos.connect(name, address, object : MPOSConnectionCallback {
            override fun onSuccess() {
                // Only onSuccess sets the connected flag; onError clears it, and progress messages
                // leave it as it is.
                _isConnected.postValue(true)
                logText = "${logText}Connected\n"
            }

            override fun onError(errorMessage: String) {
                _isConnected.postValue(false)
                logText = "${logText}$errorMessage\n"
            }

            override fun onProcessing(currentStepMessage: String) {
                logText = "${logText}$currentStepMessage\n"
            }
        })
    }

    fun disconnectDevice() {
        try {
            // A transaction in progress is cancelled before the link is dropped. With no SDK the
            // block is skipped, but the flag still turns false and "Disconnected" is still logged.
            mposBraterix?.apply {
                cancelTransaction()
                disconnect()
            }
            _isConnected.postValue(false)
            logText = "${logText}Disconnected\n"
        } catch (e: Exception) {
            // If cancel or disconnect throws, the flag keeps its old value and the message goes to
            // the log.
            logText = "${logText}Something went wrong!!\n${e.message}\n"
        }
    }

    /**
     * Takes a payment of [amount] (dollars, as the push gives it) of [type] ("sale", "refund",
     * "authorization") on the connected reader; the outcome is written to [firebaseReferenceId].
     */
    fun transact(amount: String, type: String, firebaseReferenceId: String?) {
        val mpos = mposBraterix
        // Uses the SDK's own connection check, not _isConnected, so a dropped link is caught even
        // if no callback reported it.
        if (mpos == null || !mpos.isConnected()) {
            // The push's document gets FAILED, so the sender sees a result even though no card was
            // read.
            updateStatusToFirebase(firebaseReferenceId, amount, "FAILED", "Card reader is not connected", null)
            logText = "${logText}Card reader is not connected\n"
            return
        }
        try {
            // Dollars to whole cents: "12.34" gives 1234 and "10" gives 1000. "12.345" gives
            // 1234.5, which longValueExact rejects, and "abc" fails to parse; both land in the
            // catch and are written as FAILED.
            val cents = BigDecimal(amount).movePointRight(2).longValueExact()
            // One object implements both callback interfaces, so it is passed for both parameters.
            val callback = object : MPOSTransactionCallback, MPOSEMVProcessingCallback {
                override fun onSuccess(result: TransactionResult) {
                    // Every result field is stored as text or null, so the document keeps the
                    // reader's raw answer.
                    val data: HashMap<String, String?> = hashMapOf(
                        "id" to result.id,
                        "amount" to result.amount?.toString(),
                        "maskedAccountNumber" to result.maskedAccountNumber,
                        "brand" to result.brand,
                        "approvalCode" to result.approvalCode,
                        "failureCode" to result.failureCode,
                        "failureMessage" to result.failureMessage,
                        "state" to result.state,
                        "traceId" to result.traceId,
                        "entryMode" to result.entryMode
                    )
                    // Only the state "SUCCEEDED" counts as approved; any other state, null
                    // included, is written as FAILED, with the full result attached.
                    val approved = result.state == "SUCCEEDED"
                    logText = "${logText}${if (approved) "Payment Success!!" else "Payment Failed"}\n"
                    updateStatusToFirebase(
                        firebaseReferenceId, amount, if (approved) "APPROVED" else "FAILED", result.toString(), data
                    )
                }

                override fun onError(errorMessage: String) {
                    logText = "${logText}Payment Failed\n$errorMessage\n"
                    updateStatusToFirebase(firebaseReferenceId, amount, "FAILED", errorMessage, null)
                }

                override fun onProcessing(currentStepMessage: String) {
                    logText = "${logText}$currentStepMessage\n"
                }
            }
            // The type is uppercased to match the enum, so "sale" becomes SALE. A name with no
            // matching constant makes valueOf throw, and the catch writes FAILED.
            mpos.startTransaction(cents, TransactionType.valueOf(type.uppercase()), callback, callback)
        } catch (e: Exception) {
            logText = "${logText}Payment Failed\n"
            updateStatusToFirebase(firebaseReferenceId, amount, "FAILED", e.toString(), null)
        }
    }

    /**
     * Sets amount (as a number), payment_status and transaction_response on the push's document. A
     * null or empty id writes nothing.
     */
    fun updateStatusToFirebase(
        firebaseDocumentId: String?,
        amount: String,
        status: String,
        transactionResponse: String,
        map: HashMap<String, String?>?
    ) {
        // As for Paystri: only an existing document, named by the push, gets the status
        if (!firebaseDocumentId.isNullOrEmpty()) {
            try {
                FirebaseFirestore.getInstance().collection("env").document("dev")
                    .collection("CHL-POS").document(firebaseDocumentId).update(
                        "amount",
                        amount.toDouble(),
                        "payment_status",
                        status,
                        "transaction_response",
                        map ?: transactionResponse
                    )
            } catch (e: Exception) {
                logText = "${logText}Failed\n${e.message}\n"
            }
        }
    }

    fun clearLogs() {
        logText = ""
    }

    // ===================================== PRINTER_METHODS_AREA =========================================
    private val epsonPrinterHelper = EpsonPrinterHelper()
    /**
     * A snapshot list, so the printer dialog recomposes as each printer is found; outside code
     * reads it as a plain List.
     */
    private val _devices: SnapshotStateList<DeviceInfo> = mutableStateListOf()
    val printerDevices: List<DeviceInfo> get() = _devices

    /** The target of the printer last connected, "" when none. */
    val connectedPrinter: String get() = preferences.getString("connected_printer")

    fun startDiscovery(context: Context) {
        // Cleared first, so reopening the dialog does not list a printer twice.
        _devices.clear()
        epsonPrinterHelper.discoverPrinters(context = context) { data -> _devices.add(data) }
    }

    fun stopDiscovery() {
        Discovery.stop()
    }

    fun disconnectPrinter() {
        // An empty target is what checkPrinterConnectionAndPrint treats as no saved printer.
        preferences.putString("connected_printer", "")
    }

    fun connectToPrinter(target: String, context: Context): Boolean {
        val isSuccess = epsonPrinterHelper.connectToPrinter(model = 32, lang = 0, target = target, context = context)
        if (isSuccess) {
            // The target is saved only on success, so a later receipt reconnects to the last
            // printer that worked.
            preferences.putString("connected_printer", target)
            logText = "${logText}Printer Connected Successfully!\n"
        } else {
            logText = "${logText}Printer filed to connect!!\n"
        }
        // Posted to the main looper because a push can reach this method off the main thread, and
        // a Toast needs a thread with a looper.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(
                context, if (isSuccess) "Printer Connected Successfully!" else "Printer filed to connect!", Toast.LENGTH_SHORT
            ).show()
        }
        return isSuccess
    }

    /**
     * Prints the receipt of a push on the saved printer, reconnecting to it when needed; without a
     * saved printer only the print status is written.
     */
    fun checkPrinterConnectionAndPrint(context: Context, dataPayload: JSONObject, firebaseReferenceId: String?) {
        try {
            val printerToConnect = connectedPrinter
            // With no saved target the receipt is skipped and only the status "Printer Not
            // Connected!" is written.
            if (printerToConnect.isEmpty()) {
                logText = "${logText}Please connect to printer,saved printer not found\n"
                epsonPrinterHelper.updatePrintStatusToFirebase(
                    firebaseReferenceId, status = "Printer Not Connected!", exception = null
                )
                return
            }
            // Short-circuit: an open connection prints at once; otherwise connectToPrinter tries
            // the saved target, and on failure nothing is printed and only the log records it.
            if (epsonPrinterHelper.getPrinterConnectionStatus() ||
                connectToPrinter(target = printerToConnect, context = context)
            ) {
                epsonPrinterHelper.printReceipt(dataPayload, context, firebaseReferenceId)
            }
        } catch (e: Exception) {
            // Any exception is logged and written to the print status with its type, messages and
            // stack trace.
            Log.e("Exception", "checkPrinterConnectionAndPrint", e)
            epsonPrinterHelper.updatePrintStatusToFirebase(
                firebaseReferenceId, status = "Something went wrong in printer connection", exception = hashMapOf(
                    "exceptionType" to e::class.java.name,
                    "message" to e.message,
                    "localizedMessage" to e.localizedMessage,
                    "stackTrace" to e.stackTraceToString()
                )
            )
        }
    }
}
