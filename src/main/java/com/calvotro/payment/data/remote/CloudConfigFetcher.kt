/*
 * Builds request objects from app models and sends them through PaymentServiceApi to fetch RKI
 * keys, kernel configuration, secure time and OTA update information. fetchRki fills in missing
 * PED certificates from PedCertificateReader before sending. It turns an HTTP error body that
 * carries a message into an ErrorCodeException. fetchKernelConfig sends the injected isProd flag
 * and sets a device type only for BLE connections. fetchOtaUpdate removes the dots from build
 * numbers that match DatePatterns.datePattern before the lookup.
 */
package com.calvotro.payment.data.remote

import android.content.Context
import com.calvotro.common.logging.Logger2
import com.calvotro.core.time.TimeRequest
import com.calvotro.payment.api.error.ErrorCode
import com.calvotro.payment.api.error.ErrorCodeException
import com.calvotro.payment.model.ConnectionInfo.ConnectionType
import com.calvotro.payment.model.OtaRequest
import com.calvotro.payment.model.RefundPayload
import com.calvotro.payment.model.SbDateTimeRequest
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.data.network.api.PaymentServiceApi
import com.calvotro.payment.data.network.model.KernelConfigRequest
import com.calvotro.payment.data.network.model.KernelConfigResponse
import com.calvotro.payment.data.network.model.OtaResponse
import com.calvotro.payment.data.network.model.RKIRequest
import com.calvotro.payment.data.network.model.RKIResponse
import com.calvotro.payment.data.network.model.RkiErrorResponse
import com.calvotro.payment.data.cache2.PedCertificateReader
import com.fasterxml.jackson.databind.ObjectMapper
import javax.inject.Inject
import javax.inject.Named
import retrofit2.HttpException

/**
 *  A class for fetching remote data required for core features like RKI.
 */
class CloudConfigFetcher @Inject constructor(
        context: Context,
        private val configStore: PedCertificateReader,
        @Named("isProd")
        private val prod: Boolean,
        private val networkService: PaymentServiceApi,
)   {
    /**
     * Retrieve RKI keys from the cloud.
     */
    suspend fun fetchRki(refundPayload: RefundPayload, deviceSerial: String): RKIResponse {
        try {
            Logger2.info(this, "fetch RKI from cloud with & deviceSerial: $deviceSerial")

            val rkiRequest = RKIRequest()
            rkiRequest.terminalId = refundPayload.terminalId
            rkiRequest.nonce = refundPayload.nonce
            rkiRequest.unixTime = refundPayload.unixTime
            rkiRequest.pedEncPubKeyExponent = refundPayload.pedEncPubKeyExponent
            rkiRequest.pedEncPubKeyModulus = refundPayload.pedEncPubKeyModulus
            rkiRequest.signature = refundPayload.signature
            rkiRequest.region = refundPayload.region

            // The loaded certificates are stored back on the payload, so a later call with the
            // same payload skips the reader. If loadCertificates gives null, the !! reads below
            // throw, and the catch block logs that exception and rethrows it.
            if (refundPayload.pedCertificates == null) {
                refundPayload.pedCertificates = configStore.loadCertificates()
            }
            rkiRequest.pedCertificate = refundPayload.pedCertificates!!.pedCertPem
            rkiRequest.pedProvisioningCA = refundPayload.pedCertificates!!.pedProvCertPem
            rkiRequest.pedIntermediateCA = refundPayload.pedCertificates!!.pedIntermediateCertPem
            rkiRequest.rkiFormatVersion = refundPayload.rkiFormatVersion
            rkiRequest.rkiKeySupport = refundPayload.rkiKeySupport

            // The third argument is the string "false", the same value fetchSbDateTime passes to
            // postTime.
            return networkService.postRki(rkiRequest, deviceSerial, "false")
        } catch (e: Exception) {
            Logger2.error(this, e, "exception occurred while fetching RKI from cloud")
            // Only an HttpException body is parsed. Any other exception, or a parsed body without
            // a message, rethrows the original exception unchanged.
            var rkiErrorResponse: RkiErrorResponse? = null
            try {
                if (e is HttpException) {
                    val response = e.response()
                    val errBody = response?.errorBody()
                    val errString = errBody?.string()
                    // A body that cannot be parsed as RkiErrorResponse JSON makes readValue throw;
                    // the inner catch logs it and leaves rkiErrorResponse null.
                    rkiErrorResponse = ObjectMapper().readValue(errString, RkiErrorResponse::class.java)
                }
            } catch (e: Exception) {
                Logger2.error(this, e, "exception occurred while converting rki ex from cloud")
            }

            // Example: an HTTP error whose body parses with message "bad nonce" becomes
            // ErrorCodeException(INVALID_RKI_RESPONSE_EXCEPTION, "bad nonce"), while a parsed body
            // with a null message falls through to throw e.
            rkiErrorResponse?.message?.let {
                throw ErrorCodeException(ErrorCode.INVALID_RKI_RESPONSE_EXCEPTION, it)
            } ?: throw e
        }
    }

    /**
     * Retrieve a KernelConfig from the cloud.
     */
    suspend fun fetchKernelConfig(connectionType: ConnectionType?, serialNumber: String?): KernelConfigResponse {
        var deviceType: String? = null
        // Only BLE connections send the device type "TEALEAF"; every other type, including a null
        // connection type, sends null.
        if (connectionType == ConnectionType.BLE) {
            deviceType = "TEALEAF"
        }
        Logger2.info(this, "fetch Kernel Config from cloud with device type: $deviceType")

        // The prod flag fills both the first and third constructor arguments, and a null serial
        // number is sent as an empty string.
        return networkService.postKernelConfig(
                KernelConfigRequest(prod, serialNumber ?: "", prod),
                deviceType,
                true
        )
    }

    /**
     * Retrieve the trusted time from the cloud.
     */
    suspend fun fetchSbDateTime(sbDateTimeRequest: SbDateTimeRequest): SecureTimeApi.TimeRequestResponse {
        // Only boardSn and nonce are copied into the TimeRequest, and postTime receives the string
        // "false" as its second argument.
        Logger2.info(this, "get Sb dateTime from cloud with boardSn: " + sbDateTimeRequest.boardSn + " & nonce: " + sbDateTimeRequest.nonce)
        val timeRequest = TimeRequest()
        timeRequest.boardSn = sbDateTimeRequest.boardSn
        timeRequest.nonce = sbDateTimeRequest.nonce
        return networkService.postTime(timeRequest, "false")
    }

    suspend fun fetchOtaUpdate(otaRequest: OtaRequest): OtaResponse {
        // A null build number skips formatting and reaches fetchOta as null.
        var buildNumber: String? = otaRequest.buildNumber
        val pattern = DatePatterns.datePattern
        if (buildNumber != null) {
            Logger2.info(this, "formatBuildNumber: $buildNumber")
            // Date-style build numbers are sent with the dots removed.
            val dateMatcher = pattern.matcher(buildNumber)
            // matches() needs the whole string to fit the pattern. Example: "12.31.2024" matches
            // and is sent as "12312024", while "1.15" does not match and is sent as is.
            if (dateMatcher.matches()) {
                buildNumber = buildNumber.replace(".", "")
            }
        }
        Logger2.info(this, "check for ota updates for formatted BuildNumber: $buildNumber")

        // Sends the OTA model name, serial, build type and the possibly reformatted build number.
        return networkService.fetchOta(
                otaRequest.otaType.modelName,
                otaRequest.serial, otaRequest.buildType, buildNumber
        )
    }
}
