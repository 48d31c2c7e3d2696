package com.braterix.mpos.sdk

import android.content.Context
import androidx.annotation.Keep
import com.braterix.mpos.models.CardReadMethod
import com.braterix.mpos.models.EnvEnum
import com.braterix.mpos.models.MerchantData
import com.braterix.mpos.models.MerchantDataInternal
import com.braterix.mpos.models.RefundData
import com.braterix.mpos.models.RefundResult
import com.braterix.mpos.models.SplitTransfer
import com.braterix.mpos.models.TransactionResponse
import com.braterix.mpos.models.TransactionResult
import com.braterix.mpos.models.TransactionType
import com.braterix.mpos.rki.RkiConfig
import com.braterix.mpos.rki.RkiManager
import com.braterix.mpos.server.ServerApi
import com.braterix.mpos.utils.AidSelectionHandler
import com.braterix.mpos.utils.FileStatus
import com.braterix.mpos.utils.FileUtils
import com.braterix.mpos.utils.LogConfig
import com.tortebex.easylink.api.EasyLinkSdkManager
import com.tortebex.easylink.api.ResponseCode
import com.tortebex.easylink.device.DeviceInfo
import com.tortebex.easylink.listener.FileDownloadListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Keep
class MPOSBraterix(private val context: Context, merchantData: MerchantData) {

    /**
     * Obtained through getInstance with the context, and handed to emvDetails, rkiManager,
     * AidSelectionHandler and each TransactionalData and ConfigurationData, so they all drive the
     * same device session.
     */
    internal var easyLink: EasyLinkSdkManager = EasyLinkSdkManager.getInstance(context)
    /**
     * Empty until connect succeeds, then holds the Bluetooth device name. It is the key under
     * which rkiManager records injection status, so the RKI checks and unbind look up that name.
     */
    internal var serialNumber = ""
    internal val emvDetails = EMVDetails(easyLink)
    /**
     * Declared before the init block because Kotlin runs property initializers and init blocks in
     * textual order, and init reads env, merchantId and deviceId from this value.
     */
    internal val merchantDataInternal: MerchantDataInternal = internalMerchantDataFromMerchantData(merchantData)
    /**
     * Built on first use, so a sandbox-only flow that never touches key injection or certificates
     * never creates an RkiManager.
     */
    internal val rkiManager: RkiManager by lazy { RkiManager(context, easyLink) }
    /**
     * The coroutine of the transaction in progress, or null. startTransaction replaces it and
     * cancelTransaction clears it, and the job's finally block compares itself to this field by
     * identity.
     */
    private var jobId: Job? = null

    init {
        // Configure device and logging
        try {
            // Each step in this block is guarded by one catch, so a failure in any of them leaves
            // the instance usable; later steps in the block are skipped after the first failure.
            easyLink.setDebugMode(false)
            AidSelectionHandler.initialize(easyLink)
            LogConfig.helper.configureLogger(
                context = context,
                terminalName = serialNumber,
                environment = merchantDataInternal.env.name,
                merchantId = merchantDataInternal.merchantId,
                braterixDeviceId = merchantDataInternal.deviceId,
                androidAppId = context.packageName
            )
            LogConfig.helper.logInfo("MPOSBraterix instance created", "init")
        } catch (e: Exception) {
            // Initialization continues without logging
        }
    }

    companion object {
        /**
         * FILE_VERSION is part of both the local file names and the version entries expected on
         * the device. With "1.0.29", EMV_FILE is "emv_param_v1.0.29.emv" and
         * isCurrentEMVAndCLSSFileNameUploaded looks for "emv_param=1.0.29" in the device's file
         * list.
         */
        private const val FILE_VERSION = "1.0.29"
        /**
         * The two *_TAG values are asset names read by FileUtils.copyAsset, while the *_FILE
         * values are the names the copies get under folderPath.
         */
        private const val CONTACTLESS_TAG = "clss_param.clss"
        private const val EMV_TAG = "emv_param.emv"
        private const val CONTACTLESS_FILE = "clss_param_v$FILE_VERSION.clss"
        private const val EMV_FILE = "emv_param_v$FILE_VERSION.emv"
        private const val EMV_FILE_KEY = "emv_param"
        private const val CLSS_FILE_KEY = "clss_param"
        private const val TAG = "MPOSBraterix"
        /**
         * Compared case-insensitively with the terminal's reported app and version string; any
         * other value makes connect reflash the device from EASYLINK_LITE_FILE.
         */
        private const val EASYLINK_VERSION = "EasyLink Lite 1.06.0032_20241210"
        private const val EASYLINK_LITE_FILE = "EASYLINK_LITE.bin"
    }

    // File paths

    private val folderPath: String
        get() = "${context.filesDir.path}/app/"

    // EasyLink module version validation
    internal fun doesEasyLinkAppVersionMatch(): Boolean {
        // Exact match after case folding only, so a newer device version also counts as a mismatch
        // and is replaced.
        return emvDetails.getTerminalAppAndVersion().equals(EASYLINK_VERSION, ignoreCase = true)
    }

    // File management
    private val myFileDownLoadListener = object : FileDownloadListener {
        // Progress is only logged; the caller gets no progress callbacks during a file download.
        override fun onDownloadProgress(current: Int, total: Int) {
            LogConfig.helper.logDebug("File download progress", "device", metadata = mapOf("current" to current, "total" to total))
        }

        override fun cancelDownload(): Boolean {
            // Returning false tells EasyLink to keep going, so a started download cannot be
            // stopped from this class.
            return false
        }
    }

    /**
     * True only when both the EMV and the contactless parameter entries for the current
     * FILE_VERSION appear in the device's file list; with just one of them present, both files are
     * sent again.
     */
    private fun isCurrentEMVAndCLSSFileNameUploaded(): Boolean {
        val latestEMVFile = "$EMV_FILE_KEY=$FILE_VERSION"
        val latestCLSSFile = "$CLSS_FILE_KEY=$FILE_VERSION"
        val fileInfo = emvDetails.getDownloadedFileList()
        return fileInfo.contains(latestEMVFile, ignoreCase = true) &&
                fileInfo.contains(latestCLSSFile, ignoreCase = true)
    }

    /**
     * Sends the EMV file and then the contactless file, each attempted even if the first fails.
     * The result is true only when both report success, and a skipped, already current file counts
     * as success.
     */
    internal fun downloadFilesToDevice(overwrite: Boolean = false): Boolean {
        LogConfig.helper.logDebug("Downloading EMV files to device", "device", metadata = mapOf("overwrite" to overwrite))
        val emvSuccess = downloadFilesToDevice(EMV_TAG, EMV_FILE, overwrite)
        val clssSuccess = downloadFilesToDevice(CONTACTLESS_TAG, CONTACTLESS_FILE, overwrite)
        val success = emvSuccess && clssSuccess
        LogConfig.helper.logInfo(
            if (success) "All files downloaded successfully" else "Some files failed to download",
            "device",
            metadata = mapOf("emv_result" to emvSuccess, "clss_result" to clssSuccess)
        )
        return success
    }

    /**
     * Copies one asset into folderPath and downloads that copy to the device. src is an asset name
     * and dest a file name under folderPath, and the result is true only when the copy succeeds
     * and fileDownLoad returns 0.
     */
    private fun downloadFilesToDevice(src: String, dest: String, overwrite: Boolean): Boolean {
        LogConfig.helper.logDebug("Downloading file to device", "device", metadata = mapOf("source" to src, "destination" to dest))
        // Only the two parameter-file tags can be skipped. The EasyLink Lite binary is always
        // copied and sent, because this check never matches its name and its callers pass
        // overwrite = true.
        if (overwrite.not() && isCurrentEMVAndCLSSFileNameUploaded() && (src == EMV_TAG || src == CONTACTLESS_TAG)) {
            LogConfig.helper.logDebug("File already exists", "device")
            return true
        }
        // With filesDir at "<files>", writing the EMV file gives
        // "<files>/app/emv_param_v1.0.29.emv"; folderPath already ends in a slash, so dest is
        // appended directly.
        val fileDirPath = folderPath
        val filePath = "$fileDirPath$dest"
        FileUtils.createDirectory(fileDirPath)
        // The when is used as a value with no else branch, so FAILED and SUCCEED must cover every
        // FileStatus the compiler knows.
        return when (FileUtils.copyAsset(context, src, filePath)) {
            FileStatus.FAILED -> {
                LogConfig.helper.logError("Failed to create folder for download", "device")
                false
            }
            FileStatus.SUCCEED -> {
                // Any non-zero code counts as failure. ResponseCode turns the code into a readable
                // message for the log only; the caller just gets false.
                val fileCode = this.easyLink.fileDownLoad(filePath, myFileDownLoadListener)
                LogConfig.helper.logDebug(
                    if (fileCode == 0) "File download succeeded" else "File download failed", "device",
                    metadata = mapOf("result" to ResponseCode.getRespCodeMsg(fileCode), "return_code" to fileCode)
                )
                fileCode == 0
            }
        }
    }

    // Response Processing
    internal fun handleServerEMVResponse(
        inputType: CardReadMethod,
        transactionResponse: TransactionResponse?,
        trans: TransactionalData,
        callback: MPOSEMVProcessingCallback
    ) {
        // Only CARD_CHIP reads go through the steps below; any other read method gets this first
        // onProcessing message and nothing more.
        callback.onProcessing("Processing EMV response for $inputType")
        LogConfig.helper.logDebug("Processing EMV response", "emv", metadata = mapOf("card_read_method" to inputType))
        when (inputType) {
            CardReadMethod.CARD_CHIP -> {
                // The subject is null both when no response arrived and when it has no state, and
                // both go to the offline branch. Any state string other than the two listed
                // matches no branch, and nothing is configured for it.
                when (transactionResponse?.state) {
                    "SUCCEEDED" -> {
                        callback.onProcessing("Processing successful response")
                        LogConfig.helper.logDebug("Processing successful EMV response", "emv")
                        // Configure EMV Response with Configuration Data for Success State
                        val configureSuccess = trans.configureEmvResponseConfigurationData("03080100")
                        if (configureSuccess != 0) {
                            val errorMsg = "Failed to Configure EMV Response with Configuration Data for Success State ${
                                ResponseCode.getRespCodeMsg(configureSuccess)
                            }"
                            LogConfig.helper.logError(errorMsg, "emv", metadata = mapOf("return_code" to configureSuccess))
                            callback.onError(errorMsg)
                        }
                        // Configure EMV Response with Transaction Data
                        val successResponse = trans.configureEmvResponse(
                            transactionResponse.emvResponse ?: "8A023030"
                        )
                        LogConfig.helper.logDebug("EMV response configured for success", "emv",
                            metadata = mapOf("success" to (successResponse == 0)))
                        if (successResponse != 0) {
                            callback.onError("Failed to Configure EMV Response with Transaction Data for Success State ${
                                ResponseCode.getRespCodeMsg(successResponse)
                            }")
                        }
                    }

                    "FAILED" -> {
                        // Mirrors the success branch with the failure configuration literal and
                        // its own fallback response data.
                        callback.onProcessing("Processing failed response")
                        LogConfig.helper.logDebug("Processing failed EMV response", "emv")
                        // Configure EMV Response with Configuration Data for Failed State
                        val configureFailure = trans.configureEmvResponseConfigurationData("03080101")
                        if (configureFailure != 0) {
                            val errorMsg = "Failed to Configure EMV Response with Configuration Data for Failed State ${
                                ResponseCode.getRespCodeMsg(configureFailure)
                            }"
                            LogConfig.helper.logError(errorMsg, "emv", metadata = mapOf("return_code" to configureFailure))
                            callback.onError(errorMsg)
                        }
                        // Configure EMV Response with Transaction Data for Failure State
                        // Without the host's data the card gets a decline (8A "05"), not the approval "00".
                        val failureResponse = trans.configureEmvResponse(
                            transactionResponse.emvResponse ?: "8A023035"
                        )
                        LogConfig.helper.logDebug("EMV response configured for failure", "emv",
                            metadata = mapOf("success" to (failureResponse == 0)))
                        if (failureResponse != 0) {
                            callback.onError("Failed to Configure EMV Response with Transaction Data for Failed State ${
                                ResponseCode.getRespCodeMsg(failureResponse)
                            }")
                        }
                    }

                    // Only the configuration data is set here; configureEmvResponse is not called,
                    // because there is no host response data to pass.
                    null -> {
                        callback.onProcessing("Processing offline response")
                        LogConfig.helper.logDebug("Processing offline EMV response", "emv")
                        // Configure EMV Response with Configuration Data for Offline State
                        val configureOffline = trans.configureEmvResponseConfigurationData("03080102")
                        LogConfig.helper.logDebug("EMV response configured for offline", "emv",
                            metadata = mapOf("success" to (configureOffline == 0)))
                        if (configureOffline != 0) {
                            callback.onError("Failed to Configure EMV Response with Configuration Data for Offline State ${
                                ResponseCode.getRespCodeMsg(configureOffline)
                            }")
                        }
                    }
                }
            }

            else -> {
            }
        }
    }

    // Helper methods
    private fun isSplitAmountEqual(amount: Long, splitTransfers: List<SplitTransfer>?): Boolean {
        // A null or empty list always passes. Otherwise the split amounts must add up exactly to
        // amount: 1000 with splits of 600 and 400 passes, while 600 and 300 fails.
        if (splitTransfers.isNullOrEmpty()) return true
        val totalSplitAmount = splitTransfers.sumOf { it.amount }
        return totalSplitAmount == amount
    }

    /**
     * Each split's fee, when present, may equal its amount but not exceed it; a split of 600 with
     * fee 600 passes, fee 601 fails. A null fee is not checked.
     */
    private fun isValidFee(splitTransfers: List<SplitTransfer>?): Boolean {
        if (splitTransfers.isNullOrEmpty()) return true
        splitTransfers.forEach { split ->
            val fee = split.fee
            if (fee != null && fee > split.amount) {
                return false
            }
        }
        return true
    }

    internal fun isConnected(ret: Int): Boolean {
        // Both 0 and 1001 returned by easyLink.connect are treated as a usable connection; any
        // other code makes connect report an error and stop.
        return ret == 0 || ret == 1001
    }

    /**
     * A configuration failure is reported through onError, but "Finished Configuring" is still
     * sent afterwards. In connect, the onError call sets stepFailed so the final onSuccess is held
     * back.
     */
    internal fun configureDeviceSettings(callback: MPOSConnectionCallback) {
        callback.onProcessing("Configuring device")
        LogConfig.helper.logDebug("Configuring device settings", "configuration")
        val configData = ConfigurationData(easyLink)
        val res = configData.configure()
        if (res != 0) {
            val errorMsg =
                "Failed to Configure the terminal with configuration data ${ResponseCode.getRespCodeMsg(res)}"
            LogConfig.helper.logError(errorMsg, "configuration", metadata = mapOf("return_code" to res))
            callback.onError(errorMsg)
        }
        callback.onProcessing("Finished Configuring")
        LogConfig.helper.logInfo("Device configuration completed", "configuration")
    }

    /**
     * Copies the server fields into a TransactionResult and then lets emvDetails update it from
     * the terminal's EMV data. A null response gives a null result without touching emvDetails.
     */
    internal fun clientResponseFromServerResponse(transactionResponse: TransactionResponse?): TransactionResult? {
        val data = transactionResponse?.let {
            TransactionResult(
                id = it.id,
                traceId = it.traceId,
                amount = it.amount,
                amountRequested = it.amountRequested,
                maskedAccountNumber = it.maskedAccountNumber,
                brand = it.brand,
                approvalCode = it.approvalCode,
                failureCode = it.failureCode,
                failureMessage = it.failureMessage,
                state = it.state,
            )
        }
        return data?.let { emvDetails.getUpdatedTransactionDataFromEMV(it) }
    }

    /**
     * Runs during property initialization, before the init block. The fourth constructor argument
     * is "DUMMY_V1" for the SB environment and "BRATERIX_V1" for every other env.
     */
    private fun internalMerchantDataFromMerchantData(merchantData: MerchantData): MerchantDataInternal {
        LogConfig.helper.logDebug("Merchant data initialized", "init", metadata = mapOf("merchant_id" to merchantData.merchantId, "environment" to merchantData.env))
        return MerchantDataInternal(
            merchantData.merchantId,
            merchantData.mid,
            merchantData.deviceId,
            if (merchantData.env == EnvEnum.SB) "DUMMY_V1" else "BRATERIX_V1",
            merchantData.currency,
            merchantData.env,
            merchantData.userId,
            merchantData.password
        )
    }

    /**
     * Each RKI operation gets a fresh forwarder, with a prefix naming that operation.
     */
    internal fun rkiCallbackForward(
        callback: MPOSConnectionCallback,
        prefix: String = "",
    ) = RkiCallbackForwarder(prefix, callback)

    // Connection Management
    fun connect(deviceName: String, deviceAddress: String, callback: MPOSConnectionCallback) {
        // A new scope is made per call and is not stored, so the connect job cannot be cancelled
        // from outside. SupervisorJob keeps a failure in one child from cancelling the scope.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // This try only covers creating and launching the coroutine. Code inside launch runs later
        // on an IO thread, outside this catch.
        try {
            LogConfig.helper.logInfo("Connecting to device", "device", metadata = mapOf("device_name" to deviceName, "device_address" to deviceAddress))
            callback.onProcessing("Connecting Device Name: $deviceName Address: $deviceAddress")
            scope.launch {
                val ret = easyLink.connect(DeviceInfo(DeviceInfo.CommType.BLUETOOTH, deviceName, deviceAddress))
                if (!isConnected(ret)) {
                    LogConfig.helper.logError("Device connection failed", "device", metadata = mapOf("return_code" to ret))
                    callback.onError("Failed to connect device ${ResponseCode.getRespCodeMsg(ret)}")
                    return@launch
                }
                // serialNumber is set only after a successful connect, so a failed attempt keeps
                // the previous value.
                serialNumber = deviceName
                // The reflash happens before configuration and the parameter files are sent, so
                // those later steps run against the updated EasyLink app.
                if (!doesEasyLinkAppVersionMatch()) {
                    callback.onProcessing("Updating EasyLink application")
                    downloadFilesToDevice(EASYLINK_LITE_FILE, EASYLINK_LITE_FILE, true)
                }
                // Written from the callback and read later on the same coroutine, because every
                // step below runs sequentially within it.
                var stepFailed = false
                val stepCallback = object : MPOSConnectionCallback {
                    override fun onProcessing(message: String) {
                        callback.onProcessing(message)
                    }

                    override fun onSuccess() {
                        callback.onSuccess()
                    }

                    override fun onError(errorMessage: String) {
                        stepFailed = true
                        callback.onError(errorMessage)
                    }
                }
                // The order matters: configuration, then parameter files, then key injection. A
                // failed step reports through stepCallback.onError but does not stop the later
                // steps.
                configureDeviceSettings(stepCallback)
                // Called with overwrite = false, so the parameter files are sent only when the
                // device does not already list both current versions. The boolean result is not
                // passed to the callback.
                downloadFilesToDevice()
                performRKIIfNeeded(stepCallback)
                // The caller gets exactly one onSuccess, and only if no step called onError along
                // the way.
                if (!stepFailed) callback.onSuccess()
            }
        } catch (e: Exception) {
            scope.cancel()
            val errorMsg = "Exception during device connection: ${e.message}"
            LogConfig.helper.logError(
                "Exception during device connection", "device", e,
                mapOf("device_name" to deviceName, "device_address" to deviceAddress)
            )
            callback.onError(errorMsg)
        }
    }

    // Injects encryption keys into the connected device unless they are already present
    private suspend fun performRKIIfNeeded(callback: MPOSConnectionCallback) = withContext(Dispatchers.IO) {
        try {
            // Checks run in this order and the first match skips injection: sandbox environment,
            // keys reported on the device, then a local record for this serial.
            if (merchantDataInternal.env == EnvEnum.SB) {
                callback.onProcessing("SandBox environment - skipping RKI injection (mock will be used automatically)")
                LogConfig.helper.logInfo("SandBox environment detected - skipping RKI injection", "device")
                return@withContext
            }

            // Check if key injection already performed
            if (rkiManager.checkKeyInjected()) {
                callback.onProcessing("Keys already present \u2192 skipping key injection")
                LogConfig.helper.logInfo("Keys already injected - skipping RKI", "device")
                return@withContext
            }

            // Check if device has injection status (integrator-managed tracking)
            if (getDeviceRKIStatus(this@MPOSBraterix.serialNumber)) {
                callback.onProcessing("Device has injection status \u2192 skipping key injection")
                LogConfig.helper.logInfo("Device has existing injection status - skipping RKI", "device")
                return@withContext
            }

            // Reached only when all three checks found nothing. Exceptions from any check or from
            // the injection are turned into onError here.
            performRKIInjection(callback)
        } catch (e: Exception) {
            LogConfig.helper.logError("Exception during RKI process", "device", e)
            callback.onError("Exception during RKI process: ${e.message}")
        }
    }

    /**
     * Uses the default host and port for the merchant's env. A false result is only logged; this
     * method does not call callback.onError for it.
     */
    internal suspend fun performRKIInjection(callback: MPOSConnectionCallback) {
        LogConfig.helper.logInfo("Starting remote key injection process", "device", metadata = mapOf("serial_number" to serialNumber))
        callback.onProcessing("Keys not found, starting remote key injection\u2026")
        val config = RkiConfig.externalCfgFor(merchantDataInternal.env)
        val success = rkiManager.injectKeys(config.host, config.port, rkiCallbackForward(callback, "RKI"))
        if (success) {
            // Mark device as successfully injected
            rkiManager.markInjected(serialNumber, merchantDataInternal.env)
            LogConfig.helper.logInfo("Remote key injection completed and device marked as injected", "device", metadata = mapOf("serial_number" to serialNumber))
        } else {
            LogConfig.helper.logError("Remote key injection failed, device will operate without injected keys", "device", metadata = mapOf("serial_number" to serialNumber))
        }
    }

    /**
     * Get certificate list for displaying sign certificates
     *
     * @return Certificate list string or null if failed
     */
    suspend fun getCertificateList(): String? = withContext(Dispatchers.IO) {
        // Any exception gives null, so callers cannot tell an empty result apart from a failed
        // lookup.
        try {
            rkiManager.getCertificateList()
        } catch (e: Exception) {
            LogConfig.helper.logError("Error retrieving certificate list", "device", e)
            null
        }
    }

    // Device Management
    fun clearDeviceRKIStatus(serialNumber: String) {
        // Clears only the local record. A later connect still skips injection if checkKeyInjected
        // reports keys on the device.
        rkiManager.clearDevice(serialNumber)
        LogConfig.helper.logInfo("Injection status cleared for device, will be re-injected on next connection", "configuration", metadata = mapOf("serial_number" to serialNumber))
    }

    fun clearAllDevicesRKIStatus() {
        rkiManager.clearAll()
        LogConfig.helper.logInfo("All injection history cleared", "configuration")
    }

    fun getDeviceRKIStatus(serialNumber: String): Boolean {
        // True when rkiManager holds any env for this serial. It reads only local records and does
        // not query the device.
        return rkiManager.getEnvForSerial(serialNumber) != null
    }

    fun getAllDevicesRKIStatus(): Set<String> {
        return rkiManager.getInjectedSerials()
    }

    /**
     * Check if device is connected
     * @return true if connected, false otherwise
     */
    fun isConnected(): Boolean {
        // Unlike isRKIInjected and getCertificateList, this check logs the exception and then
        // rethrows it to the caller.
        return try {
            val ret = easyLink.isConnected()
            LogConfig.helper.logDebug("Device connection status checked", "device", metadata = mapOf("connected" to ret))
            ret
        } catch (e: Exception) {
            LogConfig.helper.logError("Error checking connection status", "device", e)
            throw e
        }
    }

    suspend fun performManualRKI(callback: MPOSConnectionCallback, host: String, port: String): Boolean = withContext(Dispatchers.IO) {
        // With no device connected yet, the injection is recorded under "Unknown", which a later
        // connect does not look up.
        val serialNumber = this@MPOSBraterix.serialNumber.ifBlank { "Unknown" }
        try {
            callback.onProcessing("Starting manual RKI with host: $host, port: $port")
            val success = rkiManager.injectKeys(host, port, rkiCallbackForward(callback, "Manual RKI"))
            if (success) {
                rkiManager.markInjected(serialNumber, merchantDataInternal.env)
                LogConfig.helper.logInfo("Manual RKI injection completed successfully", "device", metadata = mapOf("serialNumber" to serialNumber))
                callback.onProcessing("Manual RKI completed successfully")
            } else {
                LogConfig.helper.logError("Manual RKI injection failed", "device", metadata = mapOf("serialNumber" to serialNumber))
                callback.onError("Manual RKI failed")
            }
            success
        } catch (e: Exception) {
            LogConfig.helper.logError("Manual RKI exception", "device", e, mapOf("serialNumber" to serialNumber))
            // Only the exception path switches to the main dispatcher; the onProcessing and
            // onError calls above run on the IO thread.
            withContext(Dispatchers.Main) { callback.onError("Manual RKI exception: ${e.message}") }
            false
        }
    }

    /**
     * Same flow as the overload above, except the host and port come from the merchant env's
     * default configuration.
     */
    suspend fun performManualRKI(
        callback: MPOSConnectionCallback
    ): Boolean = withContext(Dispatchers.IO) {
        val serialNumber = this@MPOSBraterix.serialNumber.ifBlank { "Unknown" }
        try {
            callback.onProcessing("Starting manual RKI with default host/port")
            val config = RkiConfig.externalCfgFor(merchantDataInternal.env)
            val success = rkiManager.injectKeys(config.host, config.port, rkiCallbackForward(callback, "Manual RKI"))
            if (success) {
                rkiManager.markInjected(serialNumber, merchantDataInternal.env)
                LogConfig.helper.logInfo("Manual RKI injection completed successfully", "device", metadata = mapOf("serialNumber" to serialNumber))
                callback.onProcessing("Manual RKI completed successfully")
            } else {
                LogConfig.helper.logError("Manual RKI injection failed", "device", metadata = mapOf("serialNumber" to serialNumber))
                callback.onError("Manual RKI failed")
            }
            success
        } catch (e: Exception) {
            LogConfig.helper.logError("Manual RKI exception", "device", e, mapOf("serialNumber" to serialNumber))
            withContext(Dispatchers.Main) {
                callback.onError("Manual RKI exception: ${e.message}")
            }
            false
        }
    }

    /**
     * A failed check also returns false, so false means either no keys or the check itself failed.
     */
    suspend fun isRKIInjected(): Boolean = withContext(Dispatchers.IO) {
        try {
            rkiManager.checkKeyInjected()
        } catch (e: Exception) {
            LogConfig.helper.logError("Error checking key injection status", "device", e)
            false
        }
    }

    suspend fun unbindDevice(callback: MPOSConnectionCallback): Boolean =
        withContext(Dispatchers.IO) {
            try {
                // Prefers the env the device was injected under, so a device injected in another
                // environment is unbound against that environment's host.
                val env = rkiManager.getEnvForSerial(serialNumber) ?: merchantDataInternal.env
                val externalCfg = RkiConfig.externalCfgFor(env)

                rkiManager.unbindDevice(
                    externalCfg.host,
                    externalCfg.port,
                    rkiCallbackForward(callback, "Device unbind")
                )

                // The record is cleared whenever unbindDevice returns without throwing.
                clearDeviceRKIStatus(serialNumber)
                true
            } catch (e: Exception) {
                LogConfig.helper.logError("Exception during device unbind", "device", e)
                withContext(Dispatchers.Main) {
                    // Exceptions are reported through onProcessing, not onError, so a caller
                    // watching only onError does not see this failure.
                    callback.onProcessing("Exception during device unbind: ${e.message}")
                }
                false
            }
        }

    /**
     * The split checks apply only when splitTransfers is non-null. They require a SALE, matching
     * totals and fees no larger than their split amounts, and the first failing check ends the
     * call with onError before the terminal is touched.
     */
    fun startTransaction(
        amount: Long,
        transactionType: TransactionType,
        transactionCallback: MPOSTransactionCallback,
        configureEMVResponseCallback: MPOSEMVProcessingCallback,
        splitTransfers: List<SplitTransfer>? = null,
        tags: Map<String, String>? = null,
    ) {

        // Validate split transfers for SALE-only
        if (splitTransfers != null) {
            if (transactionType != TransactionType.SALE) {
                LogConfig.helper.logError("Split transfers are not supported for this transaction", "transaction")
                transactionCallback.onError("Split transfers are not supported for: $transactionType")
                return
            }
            if (!isSplitAmountEqual(amount, splitTransfers)) {
                LogConfig.helper.logError("Total amount and split transfers do not match", "transaction")
                transactionCallback.onError("Total amount and split transfers do not match")
                return
            }
            if (!isValidFee(splitTransfers)) {
                LogConfig.helper.logError("Fee amount is greater than merchant amount", "transaction")
                transactionCallback.onError("Fee amount is greater than merchant amount")
                return
            }

        }
        LogConfig.helper.logTransaction("Starting transaction", transactionType, amount)
        // Finish any pending transaction
        jobId?.cancel()
        jobId = null
        finishTransaction()
        // Configure transaction
        val trans = TransactionalData(easyLink)
        // The second argument is true for every transaction type except REFUND.
        val configTX = trans.configure(
            amount.toString(),
            transactionType != TransactionType.REFUND,
        )

        if (configTX != 0) {
            val errorMsg =
                "Failed to Configure the terminal with Transactional data ${
                    ResponseCode.getRespCodeMsg(
                        configTX
                    )
                }"
            LogConfig.helper.logError(errorMsg, "configuration", metadata = mapOf("return_code" to configTX))
            transactionCallback.onError(errorMsg)
            return
        }
        LogConfig.helper.logDebug("Transaction configuration successful", "transaction")
        // Register report status listener
        val state = AidSelectionHandler.createSelectionState()
        // The listener is registered before the job starts. The finally block removes it on
        // completion, error or cancellation, while this job is still the current one.
        easyLink.registerReportStatusListener(state)
        // Started lazily so that jobId is assigned before the body can run. An eagerly started job
        // could reach its finally before that assignment, fail the identity check and leave the
        // listener registered.
        val job = CoroutineScope(Dispatchers.IO).launch(start = CoroutineStart.LAZY) {
            try {
                postTransactionData(
                    transactionCallback,
                    amount,
                    transactionType,
                    splitTransfers,
                    tags,
                    trans,
                    configureEMVResponseCallback,
                )
            } finally {
                // The identity check keeps an older job, finishing after a newer transaction took
                // over, from clearing the newer transaction's listener.
                if (jobId === coroutineContext[Job]) easyLink.registerReportStatusListener(null)
            }
        }
        jobId = job
        job.start()
    }

    fun cancelTransaction() {

        // Safe to call with no transaction in progress: sendCancel and finishTransaction still
        // run, and the cancel on a null jobId does nothing.
        LogConfig.helper.logInfo("Cancelling transaction", "transaction")
        // The terminal is told to cancel before its state is cleared and the job is cancelled. The
        // job's finally block may then unregister the listener a second time.
        easyLink.sendCancel()
        finishTransaction()
        try {
            jobId?.cancel()
        } catch (e: Exception) {
            LogConfig.helper.logWarning("Exception while cancelling job", "transaction", e)
        } finally {
            jobId = null
        }
    }

    /**
     * Also called at the start of every transaction. It clears the status listener, completes the
     * terminal transaction and clears its transaction data, in that order.
     */
    fun finishTransaction() {

        LogConfig.helper.logDebug("Finishing transaction", "transaction")
        easyLink.registerReportStatusListener(null)
        easyLink.completeTransaction()
        easyLink.clearTransData()
    }

    /**
     * Deletes the local parameter-file copies, unbinds the device with a callback that ignores
     * every event, and reflashes EasyLink Lite. The device is disconnected only if that download
     * returned true.
     */
    suspend fun resetDevice() {

        LogConfig.helper.logInfo("Resetting device", "device")
        withContext(Dispatchers.IO) {
            FileUtils.deleteFile(folderPath + EMV_FILE)
            FileUtils.deleteFile(folderPath + CONTACTLESS_FILE)
            this@MPOSBraterix.unbindDevice(object : MPOSConnectionCallback {
                override fun onProcessing(message: String) {
                }

                override fun onSuccess() {
                }

                override fun onError(errorMessage: String) {
                }

            } )
            // The unbind result is not checked, so the reflash runs even if unbinding failed or
            // threw inside unbindDevice.
            val res = downloadFilesToDevice(EASYLINK_LITE_FILE, EASYLINK_LITE_FILE, true)
            if (res)  easyLink.disconnect()

        }
    }

    fun resetFilesToDevice() {
        LogConfig.helper.logInfo("Resetting files on device", "device")
        // Runs in the background with no callback; the caller learns nothing about the result, and
        // failures only reach the log.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // overwrite = true bypasses the current-version check, so both parameter files are
                // copied and sent again.
                downloadFilesToDevice(true)
            } catch (e: Exception) {
                LogConfig.helper.logError("Exception while resetting files", "device", e)
            }
        }
    }

    fun disconnect() {
        LogConfig.helper.logInfo("Disconnecting device", "device")
        easyLink.disconnect()
    }

    /**
     * Get connected device name
     * @return Device name or null if not connected
     */
    fun getConnectedDeviceName(): String? {
        // Null when EasyLink reports no connected device.
        return easyLink.connectedDevice?.deviceName
    }

    // Sends device and EMV diagnostics to the server
    fun sendDebugReport(sendReportCallback: MPOSSendReportCallback) {
        // Both callbacks are invoked on an IO thread. Catching Throwable means errors as well as
        // exceptions end up in onError.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                LogConfig.helper.logDebug("Sending debug data", "device", metadata = mapOf("serialNumber" to serialNumber, "appVersion" to "2.1.0"))
                val deviceInfo =
                    "serialNumber: ${serialNumber} appVersion: 2.1.0"

                // The report is plain text: device info, version info, the KSN, all configuration
                // data and all terminal info, each section separated by blank lines.
                val logDetails = buildString {
                    appendLine()
                    appendLine("DeviceInfo:")
                    appendLine(deviceInfo)
                    appendLine()
                    appendLine(emvDetails.getVersionInfo())
                    appendLine()
                    append("KSN:\n${emvDetails.getKSN()}\n\n")
                    appendLine(emvDetails.getAllConfigData())
                    append(emvDetails.getAllTermInfo())
                }

                // Send debug report to server
                val logsResponse = ServerApi.sendLogs(
                    logDetails,
                    merchantDataInternal.env,
                    merchantDataInternal.userId,
                    merchantDataInternal.password
                )

                sendReportCallback.onSuccess(logsResponse)

            } catch (e: Throwable) {
                LogConfig.helper.logError("Exception during report sending: ${e.message}", "device")
                sendReportCallback.onError(e.message ?: "Unknown error")
            }
        }
    }

    // Refund Processing
    fun startRefund(
        transactionId: String,
        refundAmount: Long,
        refundCallback: MPOSRefundCallback
    ) {
        LogConfig.helper.logInfo("Starting refund process", "transaction", metadata = mapOf("transaction_id" to transactionId, "refund_amount" to refundAmount))
        CoroutineScope(Dispatchers.IO).launch {
            try {
                LogConfig.helper.logDebug("Invoking refund request", "server")
                val refundData =
                    RefundData(refundAmount, merchantDataInternal.deviceId)
                val refundResponse = ServerApi.sendRefund(
                    refundData,
                    transactionId,
                    merchantDataInternal.env,
                    merchantDataInternal.userId,
                    merchantDataInternal.password
                )
                // A response counts as a success only when both traceId and id are non-blank.
                // Otherwise the caller gets the generic "Unknown Error" message, whatever else the
                // server returned.
                if (refundResponse.traceId.isNullOrBlank() || refundResponse.id.isNullOrBlank()
                ) {
                    LogConfig.helper.logError("Refund failed with unknown error", "transaction")
                    refundCallback.onError("Unknown Error")
                } else {
                    LogConfig.helper.logInfo("Refund successful", "transaction", metadata = mapOf("refund_id" to refundResponse.id, "trace_id" to refundResponse.traceId))
                    refundCallback.onSuccess(
                        RefundResult(
                            id = refundResponse.id,
                            amount = refundResponse.amount,
                            traceId = refundResponse.traceId
                        )
                    )
                }
            } catch (e: Exception) {
                // Exceptions from building the request or calling the server all end in onError.
                // As with the other callbacks here, it is called from an IO thread.
                val errorMessage = "Exception occurred with server: ${e.message}"
                LogConfig.helper.logError("Refund exception", "server", e, mapOf("transaction_id" to transactionId, "refund_amount" to refundAmount))
                refundCallback.onError(errorMessage)
            }
        }
    }
}
