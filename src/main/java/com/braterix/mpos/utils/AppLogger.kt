/*
 * Routes SDK log calls at four levels through one dispatch step, which merges the shared
 * attributes in LogConfig.cache with per-call attributes and a "context" category, then hands them
 * to a LoggingManager logger, falling back to android.util.Log if that step throws. Companion
 * functions are the static entry points: some delegate to the shared helper instance, and the
 * instance forms call back into the same companion dispatch. initializeLogging should run first,
 * because it fills the cache with device and merchant fields and stores LogConfig.logger. CAPK
 * incidents are mapped to alert levels that choose the log level, and debug output is gated by
 * LogConfig.debugEnabled.
 */
package com.braterix.mpos.utils

import android.content.Context
import android.os.Build
import android.util.Log
import com.braterix.mpos.logging.LoggingBootstrap
import com.braterix.mpos.logging.LoggingManager
import com.braterix.mpos.models.CardReadMethod
import com.braterix.mpos.models.TransactionType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Centralized logging helper for the MPOS SDK with MPOS-specific attributes
 */
class AppLogger {

    companion object {
        /**
         * Initialize logging for the MPOS SDK with device information
         */
        fun initialize(
            context: Context, serialNumber: String, environment: String,
            merchantId: String, deviceId: String, serviceName: String? = null
        ) {
            // Passes no extra global attributes; all setup of the cache and of LogConfig.logger
            // happens in the instance initializeLogging.
            helper.initializeLogging(
                context, serialNumber, environment, merchantId, deviceId, serviceName, emptyMap()
            )
        }

        private fun getSdkVersion(): String {
            return try {
                // Reads the Implementation-Version of the package that holds LogConfig through
                // java.lang.Package; "unknown" covers both a missing manifest value and a failed
                // lookup.
                LogConfig::class.java.`package`?.implementationVersion ?: "unknown"
            } catch (_: Exception) {
                "unknown"
            }
        }

        /**
         * Log transaction events with MPOS-specific metrics
         */
        fun logTransaction(
            message: String,
            transactionType: TransactionType,
            amount: Long,
            cardReadMethod: CardReadMethod? = null,
            transactionId: String? = null,
            success: Boolean? = null
        ) {
            // errorCode is passed as null here, so a failed transaction logged through this entry
            // point (success = false) is written at INFO, never at ERROR.
            helper.logTransaction(
                message,
                transactionType,
                amount,
                cardReadMethod,
                transactionId,
                success,
                null,
            )
        }

        /**
         * Log CAPK update incidents with MPOS-specific context
         */
        fun logCapkIncident(
            incidentType: CapkLogStatus,
            rid: String,
            capkIndex: String,
            cardBrand: String,
            emvAid: String? = null,
            transactionId: String? = null,
            errorCode: String? = null,
            merchantId: String? = null,
            deviceSerial: String? = null
        ) {
            // The instance method takes errorCode before transactionId, so the two arguments are
            // passed in that order, not in this function's parameter order.
            helper.logCapkIncident(
                incidentType, rid, capkIndex, cardBrand, emvAid, errorCode,
                transactionId, merchantId, deviceSerial
            )
        }

        /**
         * Log MPOS-specific information with category context
         */
        fun logInfo(
            message: String, category: String?, attributes: Map<String, Any?> = emptyMap()
        ) {
            dispatch(LogLevel.INFO, message, category, null, attributes)
        }

        /**
         * Log MPOS-specific debug information with category context
         */
        fun logDebug(
            message: String, category: String?, attributes: Map<String, Any?> = emptyMap()
        ) {
            // Returning here means no attribute map is built when debug output is off.
            if (!LogConfig.debugEnabled) return
            dispatch(LogLevel.DEBUG, message, category, null, attributes)
        }

        /**
         * Log MPOS-specific warnings with category context
         */
        fun logWarning(
            message: String,
            category: String?,
            throwable: Exception? = null,
            attributes: Map<String, Any?> = emptyMap()
        ) {
            dispatch(LogLevel.WARNING, message, category, throwable, attributes)
        }

        /**
         * Log MPOS-specific errors with category context.
         * Pass [attributes] to include structured context (e.g. error_code, error_message).
         */
        fun logException(
            message: String,
            category: String?,
            throwable: Exception? = null,
            attributes: Map<String, Any?> = emptyMap()
        ) {
            // Forwards to the private logError, which accepts any Throwable, not only Exception.
            logError(message, category, throwable, attributes)
        }

        private fun logError(
            message: String, category: String?, throwable: Throwable?, attributes: Map<String, Any?> = emptyMap()
        ) {
            dispatch(LogLevel.ERROR, message, category, throwable, attributes)
        }

        /**
         * Builds the incident ID of a CAPK alert.
         * Format: "CAPK_<YYYYMMDD>_<RID>_<INDEX>_<STATUS>"
         */
        fun buildIncidentId(rid: String, capkIndex: String, status: CapkLogStatus): String {
            // Uses the device clock at call time, and Locale.US keeps the digits ASCII whatever
            // the default locale is; e.g. RID "R1", index "92" and CAPK_EXPIRED give
            // "CAPK_<yyyyMMdd>_R1_92_CAPK_EXPIRED".
            val date = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            return "CAPK_${date}_${rid}_${capkIndex}_${status.name}"
        }

        private fun getRequiredAction(status: CapkLogStatus, rid: String, capkIndex: String): String {
            // The when has no else branch, so a new CapkLogStatus constant will not compile until
            // it is handled here and in logCapkIncident.
            return when (status) {
                CapkLogStatus.CAPK_MISSING -> "Add CAPK RID $rid Index $capkIndex to terminal configuration"
                CapkLogStatus.CAPK_EXPIRED -> "Update expired CAPK RID $rid Index $capkIndex with latest version"
                CapkLogStatus.CAPK_CHECKSUM_INVALID -> "Verify and replace invalid CAPK RID $rid Index $capkIndex"
                CapkLogStatus.CAPK_VALIDATION_FAILED -> "Investigate CAPK validation failure for RID $rid Index $capkIndex"
                CapkLogStatus.SUCCESS -> "No action required"
            }
        }

        private fun dispatch(
            level: LogLevel,
            message: String,
            category: String?,
            throwable: Throwable?,
            attributes: Map<String, Any?>,
        ) {
            try {
                // Copying the cache first lets per-call keys override the global ones, and
                // "context" is set last, so it overrides both; e.g. cache merchant_id "M1" plus
                // attribute merchant_id "M2" sends "M2".
                val effectiveAttrs = HashMap<String, Any?>(LogConfig.cache)
                effectiveAttrs.putAll(attributes)
                if (category != null) effectiveAttrs["context"] = category
                // Before initialization has stored a logger, one is looked up by name on every
                // call.
                val logger = LogConfig.logger ?: LoggingManager.getLogger("MPOS-SDK")
                when (level) {
                    LogLevel.DEBUG -> logger.logDebug(message, throwable, effectiveAttrs)
                    LogLevel.INFO -> logger.logInfo(message, throwable, effectiveAttrs)
                    LogLevel.WARNING -> logger.logWarning(message, throwable, effectiveAttrs)
                    LogLevel.ERROR -> {
                        // logErrorMap takes Map<String, Any>; the generic cast is not checked at
                        // runtime, so null values such as a null service_name from the cache are
                        // still in the map.
                        logger.logErrorMap(message, throwable, effectiveAttrs as Map<String, Any>)
                    }
                }
            } catch (e: Exception) {
                // Any exception while building the map or logging ends here; only the message
                // reaches Logcat, under a tag such as "MPOS-SDK-init", and the attributes and
                // throwable are dropped.
                val tag = category?.let { "MPOS-SDK-$it" } ?: "MPOS-SDK"
                when (level) {
                    LogLevel.DEBUG -> Log.d(tag, message)
                    LogLevel.INFO -> Log.i(tag, message)
                    LogLevel.WARNING -> Log.w(tag, message)
                    LogLevel.ERROR -> Log.e(tag, message)
                }
            }
        }

        /**
         * Holds no state of its own; every instance method reads and writes the shared LogConfig.
         */
        val helper = AppLogger()

        /**
         * The static bridges below take an explicit AppLogger and forward to its instance methods,
         * which all end in the same dispatch.
         */
        fun log(logger: AppLogger, message: String, category: String?, attributes: Map<String, Any?> = emptyMap()) =
            logger.log(message, category, attributes = attributes)

        fun log(level: LogLevel, message: String, category: String?, e: Throwable?, attributes: Map<String, Any?> = emptyMap()) =
            dispatch(level, message, category, e, attributes)

        @JvmStatic
        fun logError(logger: AppLogger, message: String, category: String?, e: Throwable?) =
            logger.logError(message, category, e)

        fun logInfo(logger: AppLogger, message: String, category: String?) = logger.logInfo(message, category)

        fun warn(logger: AppLogger, message: String, category: String?, e: Throwable?, attributes: Map<String, Any?>) =
            logger.logWarning(message, category, e, attributes)
    }

    // ========== Instance forms the SDK's classes call ==========

    /**
     * Logs at ERROR when a throwable is given, else at INFO.
     */
    fun log(message: String, component: String?, throwable: Throwable? = null, attributes: Map<String, Any?> = emptyMap()) =
        dispatch(if (throwable != null) LogLevel.ERROR else LogLevel.INFO, message, component, throwable, attributes)

    /**
     * Lets callers choose the level directly instead of having it derived from the throwable.
     */
    fun log(level: LogLevel, message: String, component: String?, throwable: Throwable?, attributes: Map<String, Any?> = emptyMap()) =
        dispatch(level, message, component, throwable, attributes)

    fun logEvent(message: String, component: String?, attributes: Map<String, Any?> = emptyMap()) =
        dispatch(LogLevel.INFO, message, component, null, attributes)

    /**
     * Same debugEnabled gate as the companion logDebug, so both paths drop debug output
     * identically.
     */
    fun logDebug(message: String, category: String?, metadata: Map<String, Any?> = emptyMap()) {
        if (LogConfig.debugEnabled) dispatch(LogLevel.DEBUG, message, category, null, metadata)
    }

    fun debug(message: String, category: String?, attributes: Map<String, Any?> = emptyMap()) =
        logDebug(message, category, attributes)

    fun logInfo(message: String, category: String?, metadata: Map<String, Any?> = emptyMap()) =
        dispatch(LogLevel.INFO, message, category, null, metadata)

    fun info(message: String, category: String?, metadata: Map<String, Any?> = emptyMap()) =
        logInfo(message, category, metadata)

    fun logWarning(message: String, category: String?, throwable: Throwable? = null, attributes: Map<String, Any?> = emptyMap()) =
        dispatch(LogLevel.WARNING, message, category, throwable, attributes)

    fun logError(message: String, category: String?, throwable: Throwable? = null, metadata: Map<String, Any?> = emptyMap()) =
        dispatch(LogLevel.ERROR, message, category, throwable, metadata)

    fun error(message: String, category: String?, throwable: Throwable? = null, metadata: Map<String, Any?> = emptyMap()) =
        logError(message, category, throwable, metadata)

    /**
     * terminalName is stored as the device serial and androidAppId as the service name.
     */
    fun configureLogger(
        context: Context, terminalName: String, environment: String,
        merchantId: String, braterixDeviceId: String, androidAppId: String
    ) = initializeLogging(context, terminalName, environment, merchantId, braterixDeviceId, androidAppId, emptyMap())

    /**
     * Parameter order here already matches logCapkIncident, so arguments pass straight through.
     */
    fun logCapkStatus(
        status: CapkLogStatus, rid: String, capkIndex: String, cardBrand: String, aid: String? = null,
        errorCode: String? = null, transactionId: String? = null, merchantId: String? = null, deviceSerial: String? = null
    ) = logCapkIncident(status, rid, capkIndex, cardBrand, aid, errorCode, transactionId, merchantId, deviceSerial)

    // ========== Instance methods ==========

    fun initializeLogging(
        context: Context, serialNumber: String, environment: String,
        merchantId: String, deviceId: String, serviceName: String?,
        additionalGlobalAttributes: Map<String, Any?>
    ) {
        try {
            // Clearing first also removes the initialization_failed and error_message flags left
            // by an earlier failed attempt.
            LogConfig.cache.clear()
            LogConfig.cache.putAll(
                mapOf(
                    "module" to "mpos-sdk", "device_serial" to serialNumber,
                    "device_model" to Build.MODEL, "merchant_id" to merchantId,
                    "device_id" to deviceId, "environment" to environment,
                    "app_version" to "2.1.0", "service_name" to serviceName
                )
            )
            // The backend is started before LoggingManager.initialize, and the logger is looked up
            // only after both calls.
            LoggingBootstrap.initializeBackend()
            LoggingManager.initialize(
                context, environment, serviceName ?: context.packageName, serialNumber,
                additionalGlobalAttributes
            )
            LogConfig.logger = LoggingManager.getLogger("MPOS-SDK")
            // With Map "+", additionalGlobalAttributes wins on a key clash, e.g. a caller-supplied
            // "mpos_enabled" replaces true.
            LoggingManager.addGlobalAttributes(
                mapOf(
                    "mpos_version" to getSdkVersion(), "mpos_enabled" to true,
                    "device_manufacturer" to Build.MANUFACTURER,
                    "android_version" to Build.VERSION.RELEASE
                ) + additionalGlobalAttributes
            )
            // Goes through dispatch, so this message already carries the cache values set above.
            logInfo(
                "MPOS SDK Logging initialized", "init", mapOf(
                    "sdk_version" to getSdkVersion(),
                    "android_version" to Build.VERSION.RELEASE,
                    "device_manufacturer" to Build.MANUFACTURER
                )
            )
        } catch (e: Exception) {
            Log.e("MPOS-SDK", "Failed to initialize MPOS logging: ${e.message}", e)
            // Whatever the cache held before the failure stays in it, and these two flags then
            // ride along on every later log through dispatch.
            LogConfig.cache["initialization_failed"] = true
            LogConfig.cache["error_message"] = e.message ?: "Unknown error"
        }
    }

    fun logCapkIncident(
        incidentType: CapkLogStatus, rid: String, capkIndex: String, cardBrand: String,
        emvAid: String? = null, errorCode: String? = null, transactionId: String? = null,
        merchantId: String? = null, deviceSerial: String? = null
    ) {
        // CRITICAL and HIGH go to ERROR, MEDIUM to WARNING and SUCCESS to INFO in the when below.
        val alertLevel = when (incidentType) {
            CapkLogStatus.CAPK_MISSING -> "CRITICAL"
            CapkLogStatus.CAPK_EXPIRED -> "HIGH"
            CapkLogStatus.CAPK_CHECKSUM_INVALID -> "HIGH"
            CapkLogStatus.CAPK_VALIDATION_FAILED -> "MEDIUM"
            CapkLogStatus.SUCCESS -> "INFO"
        }
        val incidentId = buildIncidentId(rid, capkIndex, incidentType)
        // merchant_id and device_serial use the argument first, then the cached value, then an
        // empty string; the other optional ids fall back to an empty string.
        val attributes = mapOf(
            "alert_type" to "CAPK_INCIDENT", "alert_level" to alertLevel,
            "incident_id" to incidentId, "incident_type" to incidentType.name,
            "alert_timestamp" to System.currentTimeMillis(), "capk_index" to capkIndex,
            "card_brand" to cardBrand, "emv_aid" to (emvAid ?: ""),
            "merchant_id" to (merchantId ?: LogConfig.cache["merchant_id"] ?: ""),
            "device_serial" to (deviceSerial ?: LogConfig.cache["device_serial"] ?: ""),
            "transaction_id" to (transactionId ?: ""),
            "error_code" to (errorCode ?: ""),
            "requires_immediate_action" to (alertLevel in listOf("CRITICAL", "HIGH")),
            "affects_transaction_processing" to true, "component" to "EMV_PROCESSING",
            "service" to "MPOS_SDK", "action_required" to getRequiredAction(incidentType, rid, capkIndex),
            "escalation_needed" to (alertLevel == "CRITICAL")
        )
        // e.g. CAPK_CHECKSUM_INVALID gives HIGH, so it is logged at ERROR under "capk_high_alert"
        // with requires_immediate_action true and escalation_needed false.
        when (alertLevel) {
            "CRITICAL" -> logException(
                "CRITICAL CAPK INCIDENT: ${incidentType.description} - Index: $capkIndex, Brand: $cardBrand",
                "capk_critical_alert",
                attributes = attributes
            )

            "HIGH" -> logException(
                "HIGH PRIORITY CAPK INCIDENT: ${incidentType.description} - Index: $capkIndex, Brand: $cardBrand",
                "capk_high_alert",
                attributes = attributes
            )

            "MEDIUM" -> logWarning(
                "CAPK WARNING: ${incidentType.description} - Index: $capkIndex, Brand: $cardBrand",
                "capk_medium_alert", attributes = attributes
            )

            else -> logInfo(
                "CAPK SUCCESS: ${incidentType.description} - Index: $capkIndex, Brand: $cardBrand",
                "capk_info", attributes
            )
        }
    }

    fun setSerial(serialNumber: String) {
        // Only the cache changes; LoggingManager's global attributes keep the serial given at
        // initialization, and later dispatch calls send the new value.
        LogConfig.cache["device_serial"] = serialNumber
        logDebug("Updated device serial number", "device")
    }

    fun logTransaction(
        message: String, transactionType: TransactionType, amount: Long,
        cardReadMethod: CardReadMethod? = null, transactionId: String? = null,
        success: Boolean? = null, errorCode: String? = null,
    ) {
        // transaction_type holds the enum object itself, not its name.
        val attributes = mutableMapOf<String, Any?>(
            "transaction_type" to transactionType, "amount" to amount
        )
        cardReadMethod?.let { attributes["card_read_method"] = it }
        transactionId?.let { attributes["transaction_id"] = it }
        success?.let { attributes["success"] = it }
        errorCode?.let { attributes["error_code"] = it }
        // ERROR needs both success == false and a non-null errorCode; e.g. success false with no
        // errorCode is logged at INFO with "success" set to false.
        if (success == false && errorCode != null) logException(
            message, "transaction",
            attributes = attributes
        )
        else logInfo(message, "transaction", attributes)
    }
}
