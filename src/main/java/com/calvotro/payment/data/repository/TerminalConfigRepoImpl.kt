/*
 * Serves terminal configuration and provisioning data from a cloud fetcher, with local layers for
 * the kernel config. fetchKernelConfig tries the process-wide KernelConfigCache first, then the
 * disk store, then the cloud; it saves a cloud result to disk and puts each mapped result back in
 * the cache. KernelConfigMapper turns the network response into the domain model. fetchRki and
 * requestTime pass requests to the cloud, while fetchOta asks the cloud for a firmware URL and
 * hash, then downloads the file itself.
 */
package com.calvotro.payment.data.repository

import android.util.Base64
import com.calvotro.common.logging.Logger2
import com.calvotro.core.emv.data.ConfigKeys.ConfigKey
import com.calvotro.core.emv.tlv.AidUtils
import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.GiftCardWhitelist
import com.calvotro.payment.model.KernelConfig
import com.calvotro.payment.model.OtaInfo
import com.calvotro.payment.model.OtaRequest
import com.calvotro.payment.model.RefundPayload
import com.calvotro.payment.model.RkiResponse
import com.calvotro.payment.model.SbDateTimeRequest
import com.calvotro.payment.model.SignedConfig
import com.calvotro.payment.model.TagWhitelist
import com.calvotro.payment.model2.SecureTimeApi
import com.calvotro.payment.data.DeviceInfo2
import com.calvotro.payment.data.network.model.KernelConfigResponse
import com.calvotro.payment.data.cache.KernelConfigCache
import com.calvotro.payment.data.cache2.KernelConfigStore
import com.calvotro.payment.data.remote.CloudConfigFetcher
import javax.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Provides the kernel config (from cache, disk or cloud), RKI data, secure time and OTA firmware.
 */
class TerminalConfigRepoImpl @Inject constructor(
    private val remoteService: CloudConfigFetcher,
    private val localStore: KernelConfigStore,
    private val rkiCache: KernelConfigCache,
    private val dataSource: DeviceInfo2,
) : SecureTimeApi {

    /**
     * Held only around the disk-or-cloud load, so one caller at a time reads or writes the disk
     * store; the cache check before it runs outside the lock.
     */
    private val mutex = Mutex()

    override suspend fun fetchKernelConfig(configName: String?): KernelConfig {
        // A cached config is returned at once, without touching the lock, the disk or the network.
        if (KernelConfigCache.getKernelConfig() != null) {
            Logger2.log(this, "get kernel config from cache")
            return KernelConfigCache.getKernelConfig()!!
        } else {
            val networkResponse = mutex.withLock {
                try {
                    Logger2.log(this, "get kernel config from disk")
                    // Any exception from the disk read falls through to the cloud fetch in the
                    // catch block.
                    localStore.load()
                } catch (e: Exception) {
                    Logger2.logError(
                        this,
                        e,
                        "unable to get kernel config from disk.. trying to fetch from cloud"
                    )
                    // The fetched response is written to disk before mapping, so later cache
                    // misses can load it locally; configName is used only on this cloud path.
                    remoteService.fetchKernelConfig(dataSource.supportedDevice, configName).also {
                        localStore.save(it)
                    }
                }
            }
            // Disk and cloud responses go through the same mapping, and the mapped result is
            // stored in the cache for later calls.
            return KernelConfigMapper.toKernelConfig(networkResponse).also { kernelConfig ->
                KernelConfigCache.saveKernelConfig(kernelConfig)
            }
        }
    }

    override suspend fun fetchRki(rpr: RefundPayload, deviceId: String): RkiResponse {
        Logger2.log(this, "fetch RKI from cloud")
        val rkiResponse = remoteService.fetchRki(rpr, deviceId)
        // Copies each field of the cloud reply into RkiResponse one to one, with no checks or
        // transformation.
        return RkiResponse(
            tmkKeyBlockHeader = rkiResponse.tmkKeyBlockHeader,
            tmkRSA = rkiResponse.tmkRSA,
            tmkSignature = rkiResponse.tmkSignature,

            pinIksn = rkiResponse.pinIksn,
            pinIpek = rkiResponse.pinIpek,
            pinKcv = rkiResponse.pinKcv,

            sredIksn = rkiResponse.sredIksn,
            sredIpek = rkiResponse.sredIpek,
            sredKcv = rkiResponse.sredKcv,

            metaIksn = rkiResponse.metaIksn,
            metaIpek = rkiResponse.metaIpek,
            metaKcv = rkiResponse.metaKcv,

            nonce = rkiResponse.nonce,

            fdKdhCa = rkiResponse.fdKdhCa,
            ipgCsKdhCert = rkiResponse.ipgCsKdhCert,
            tmkSignatureSignature = rkiResponse.tmkSignatureSignature,
            dataSignature = rkiResponse.dataSignature,

            debitKeyCode = rkiResponse.debitKeyCode,
            sredKeyCode = rkiResponse.sredKeyCode,

            rkiFormatVersion = rkiResponse.rkiFormatVersion,
            tr31KeyBlockVersionID = rkiResponse.tr31KeyBlockVersionID,
        )
    }

    override suspend fun requestTime(request: SbDateTimeRequest): SecureTimeApi.TimeRequestResponse {
        // Forwarded unchanged, because the cloud reply already has the interface's response type.
        return remoteService.fetchSbDateTime(request)
    }

    override suspend fun fetchOta(
        deviceModel: DeviceModel,
        version: String,
        fingerPrint: String?
    ): OtaInfo {
        // The request carries the build flavor name from dataSource alongside the caller's model,
        // version and optional fingerprint.
        val ota = OtaRequest(
            deviceModel,
            version, dataSource.buildFlavor.name, fingerPrint
        )
        val response = remoteService.fetchOtaUpdate(ota)
        val fw = response.url
        val hash = response.hash

        Logger2.log(this, "otaResponse url: $fw & hash: $hash")
        // A download happens only when both url and hash are non-empty; otherwise an OtaInfo with
        // a null hash and null bytes reports that there is no update.
        return if (!fw.isNullOrEmpty() && !hash.isNullOrEmpty()) {
            Logger2.log(this, "downloadFirmware firmware from cloud")
            val request = Request.Builder().url(fw).build()
            // A new client is created for each download.
            val clientForFw = OkHttpClient()
            val remoteOTAClientResponse: okhttp3.Response = clientForFw.newCall(request).execute()
            if (remoteOTAClientResponse.isSuccessful) {
                val body = remoteOTAClientResponse.body ?: throw IllegalStateException("Response doesn't contain a file")
                // The whole body is read into memory as the firmware bytes and paired with the
                // hash from the cloud reply.
                OtaInfo(
                    dataSource.buildFlavor, hash, body.bytes()
                )
            } else { // not successful
                remoteOTAClientResponse.close()
                // A non-success HTTP status closes the response and surfaces as an exception
                // carrying the status message.
                throw Exception(remoteOTAClientResponse.message)
            }
        } else { // url or hash empty
            OtaInfo(dataSource.buildFlavor, null, null)
        }
    }

    override fun isTimeSynced(): Boolean {
        return false
    }

    /**
     * Object mapping network response data to KernelConfig domain model.
     */
    companion object KernelConfigMapper {

        fun toKernelConfig(r: KernelConfigResponse): KernelConfig {
            // Params with null paramData are dropped; if a param name repeats, associate keeps the
            // last entry.
            val localParams = r.terminalParams.params.filter { it.paramData != null }.associate { it.param to it.paramData!! }
            Logger2.log(r, "map kernelConfigResponse from cloud to KernelConfig object")

            // Each signed section becomes a SignedConfig, with null config and signature when that
            // section is absent from the response.
            return KernelConfig(
                terminal = SignedConfig(r.terminal?.config, r.terminal?.signature),
                processing = SignedConfig(r.processing?.config, r.processing?.signature),
                entryPoint = SignedConfig(r.entryPoint?.config, r.entryPoint?.signature),
                amexDrl = SignedConfig(r.amexDrl?.config, r.amexDrl?.signature),
                visaDrl = SignedConfig(r.visaDrl?.config, r.visaDrl?.signature),
                capkConfig = SignedConfig(r.capKeys?.config, r.capKeys?.signature),
                revokedCapKeys = SignedConfig(r.revokedCapKeys?.config, r.revokedCapKeys?.signature),
                secureTerminalConfig =  SignedConfig(
                    r.secureTerminalConfig?.config,
                    r.secureTerminalConfig?.signature),
                binRange = GiftCardWhitelist(
                    AidUtils.bytesToHex(Base64.decode(
                    localParams[ConfigKey.GIFT_CARD_BIN_WHITELIST.name] ?: "",
                    Base64.DEFAULT
                )),
                    AidUtils.bytesToHex(Base64.decode(
                    localParams[ConfigKey.GIFT_CARD_BIN_WHITELIST_SIG.name] ?: "",
                    Base64.DEFAULT
                ))),
                tagsWhitelist = if (localParams[ConfigKey.BER_TLV_TAG_WHITELIST.name].isNullOrEmpty()
                    || localParams[ConfigKey.BER_TLV_TAG_WHITELIST_SIG.name].isNullOrEmpty()) {
                    // The tag whitelist needs both the list and its signature; if either is
                    // missing or empty, both fields are empty strings, whereas binRange always
                    // decodes, substituting an empty default for a missing key.
                    TagWhitelist("", "")
                } else TagWhitelist(
                AidUtils.bytesToHex(Base64.decode(
                    localParams[ConfigKey.BER_TLV_TAG_WHITELIST.name],
                    Base64.DEFAULT
                )),
                AidUtils.bytesToHex(Base64.decode(
                    localParams[ConfigKey.BER_TLV_TAG_WHITELIST_SIG.name],
                    Base64.DEFAULT
                ))
            ),
                tagDatabase = SignedConfig(r.tagDatabase?.config, r.tagDatabase?.signature),
                events = r.events?.params ?: emptyList(),
                acquirerParameters = r.acquirerData?.params ?: emptyList(),
                acquirerParamsVersion = r.acquirerParamsVersion ?: "",
                status = r.status?.toString() ?: "",
                terminalParams = localParams
            )
        }
    }
}
