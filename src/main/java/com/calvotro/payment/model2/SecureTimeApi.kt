/*
 * Contract for secure time, key injection, OTA and kernel-config lookups; every member except
 * isTimeSynced suspends. TimeRequestResponse is a mutable holder for a time reply whose fields
 * stay null until set.
 */
package com.calvotro.payment.model2

import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.KernelConfig
import com.calvotro.payment.model.OtaInfo
import com.calvotro.payment.model.RefundPayload
import com.calvotro.payment.model.RkiResponse
import com.calvotro.payment.model.SbDateTimeRequest
import java.io.IOException

interface SecureTimeApi {
    /**
     * Not suspending, so it can be checked outside a coroutine.
     */
    fun isTimeSynced(): Boolean

    suspend fun requestTime(request: SbDateTimeRequest): TimeRequestResponse

    suspend fun fetchRki(refundPayload: RefundPayload, deviceId: String): RkiResponse

    @Throws(IOException::class)
    suspend fun fetchOta(deviceModel: DeviceModel, version: String, fingerPrint: String?): OtaInfo
    suspend fun fetchKernelConfig(configName: String?): KernelConfig

    class TimeRequestResponse(
        var time: String? = null,
        var nonce: String? = null,
        var binaryBlob: String? = null,
        var jumpAhead: String? = null
    ) {
        /**
         * Leaves out timezone, which is declared in the body rather than in the constructor.
         */
        override fun toString(): String =
            "TimeRequestResponse [jumpAhead=${jumpAhead}, nonce=${nonce}, " +
                    "time=${time}, binaryBlob=${binaryBlob}]"


        @JvmField var timezone: String? = null
    }
}
