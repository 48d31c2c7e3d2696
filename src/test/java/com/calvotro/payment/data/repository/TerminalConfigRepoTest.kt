/*
 * Runs TerminalConfigRepoImpl against PaymentServices, an HTTP server started for each test,
 * through a Retrofit PaymentServiceApi that reads JSON with the test's Jackson mapper. A kernel
 * config fetch goes to the server, is written by KernelConfigStore into a temporary directory and
 * is kept in KernelConfigCache. The first test then stops the server and evicts the cache to check
 * each later source in turn. Key injection and firmware checks go through the same repository.
 * setUp and tearDown give each test its own server and directory. The cache is emptied by filling
 * MemoryCache, which the whole process shares.
 */
package com.calvotro.payment.data.repository

import android.util.Base64
import com.calvotro.payment.api.error.ErrorCodeException
import com.calvotro.payment.data.DeviceInfo2
import com.calvotro.payment.data.cache.KernelConfigCache
import com.calvotro.payment.data.cache2.KernelConfigStore
import com.calvotro.payment.data.cache3.MemoryCache
import com.calvotro.payment.data.file.FileStore
import com.calvotro.payment.data.network.api.PaymentServiceApi
import com.calvotro.payment.data.network.model.KernelConfigResponse
import com.calvotro.payment.data.remote.CloudConfigFetcher
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.RefundPayload
import com.calvotro.payment.model.RkiCert
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.datatype.jsonorg.JsonOrgModule
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import java.io.File
import java.nio.file.Files
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import standin.PaymentServices

/**
 * The terminal configuration jobs of the reader set-up (kernel configuration, key injection, firmware
 * updates) through TerminalConfigRepoImpl, CloudConfigFetcher and PaymentServiceApi against the
 * servers' stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class TerminalConfigRepoTest {
    private lateinit var servers: PaymentServices
    private lateinit var dir: File
    private lateinit var store: KernelConfigStore
    private lateinit var repo: TerminalConfigRepoImpl
    /**
     * Skips unknown JSON fields and reads org.json and Kotlin types. The same mapper reads server
     * answers, writes the disk copy and parses the event JSON in the last test.
     */
    private val mapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .registerModule(JsonOrgModule()).registerKotlinModule()

    @Before
    fun setUp() {
        // A new server per test, so configs, key sets and firmware added in one test are absent
        // from the next.
        servers = PaymentServices().start()
        // A fresh directory per test, handed to FileStore through a lambda.
        dir = Files.createTempDirectory("terminal-config").toFile()
        store = KernelConfigStore(FileStore { dir }, mapper)
        val api = Retrofit.Builder().baseUrl(servers.url)
            .addConverterFactory(JacksonConverterFactory.create(mapper)).build()
            .create(PaymentServiceApi::class.java)
        val context = RuntimeEnvironment.getApplication()
        val device = object : DeviceInfo2 {
            override fun getSupportedDevice() = ConnectionInfo.ConnectionType.BLE
            override fun getBuildFlavor() = ConnectionInfo.BuildFlavor.USER
        }
        // One repository per test over the cloud fetcher, the disk store, the in-memory cache and
        // a BLE device on a USER build.
        repo = TerminalConfigRepoImpl(
            CloudConfigFetcher(context, com.calvotro.payment.data.cache2.PedCertificateReader(context), false, api),
            store, KernelConfigCache(), device
        )
        // The memory cache is process-wide and holds ten entries: ten others push out a config
        // that an earlier test left there.
        repeat(10) { MemoryCache.put("evict$it", it) }
    }

    @After
    fun tearDown() {
        servers.stop()
        // Deleting the directory with its contents means no later test can find this test's stored
        // config.
        dir.deleteRecursively()
    }

    /**
     * NO_WRAP keeps the Base64 on one line, because the params are compared as whole strings.
     */
    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    /**
     * One element of terminalParameters; paramData may be null, as EMPTY_PARAM shows.
     */
    private fun param(name: String, value: String?) = mapOf("param" to name, "paramData" to value)

    @Test
    fun kernelConfigComesFromTheCloudOnceThenFromDiskAndCache() = runBlocking {
        // Five params: one plain, one null, a BIN whitelist with its signature and a tag whitelist
        // with none.
        servers.addKernelConfig("SB-1", mapOf(
            "terminalParameters" to mapOf("elements" to listOf(
                param("DEBIT_ALLOWED", "1"),
                param("EMPTY_PARAM", null),
                param("GIFT_CARD_BIN_WHITELIST", b64(byteArrayOf(0x60, 0x11))),
                param("GIFT_CARD_BIN_WHITELIST_SIG", b64(byteArrayOf(0x0A))),
                // A tag whitelist without its signature is dropped whole.
                param("BER_TLV_TAG_WHITELIST", b64(byteArrayOf(0x5A)))
            )),
            "terminal" to mapOf("config" to "T-CONFIG", "signature" to "T-SIG"),
            "version" to "7"
        ))

        // First fetch: nothing is cached or on disk yet, so the answer comes from the server.
        val config = repo.fetchKernelConfig("SB-1")

        // The null param is dropped from terminalParams, while the unsigned tag whitelist stays
        // there; only the derived tagsWhitelist is blank.
        assertEquals(mapOf("DEBIT_ALLOWED" to "1", "GIFT_CARD_BIN_WHITELIST" to b64(byteArrayOf(0x60, 0x11)),
            "GIFT_CARD_BIN_WHITELIST_SIG" to b64(byteArrayOf(0x0A)), "BER_TLV_TAG_WHITELIST" to b64(byteArrayOf(0x5A))),
            config.terminalParams)
        // Whitelist values are decoded from Base64 and written as upper-case hex: bytes 0x60 0x11
        // give "6011", and 0x0A gives "0A".
        assertEquals("6011", config.binRange.primary)
        assertEquals("0A", config.binRange.secondary)
        assertEquals("", config.tagsWhitelist.primary)
        // The terminal config and signature are copied as sent, and no processing data was sent,
        // so processing.primary is null.
        assertEquals("T-CONFIG", config.terminal.primary)
        assertEquals("T-SIG", config.terminal.secondary)
        assertNull(config.processing.primary)
        // The cloud answer was written to disk and the mapped config cached.
        assertEquals(listOf("DEBIT_ALLOWED"), store.load().terminalParams.params.take(1).map { it.param })
        // The cache holds a config equal to the one the fetch returned.
        assertEquals(config, KernelConfigCache.getKernelConfig())

        // With the server stopped, the cached config still answers.
        servers.stop()
        // With the server down, this fetch can only succeed if the cache serves it.
        assertEquals(config, repo.fetchKernelConfig("SB-1"))
        // Without the cache, the disk copy answers.
        repeat(10) { MemoryCache.put("evict$it", it) }
        // After ten new entries push the config out of the cache, the answer comes from the file
        // written by the first fetch.
        assertEquals(config, repo.fetchKernelConfig("SB-1"))
    }

    @Test
    fun unknownDeviceFailsAndNothingIsStored() = runBlocking {
        try {
            // No config was added for SB-UNKNOWN, so the server answers 404 and Retrofit throws an
            // HttpException.
            repo.fetchKernelConfig("SB-UNKNOWN")
            fail("an unknown device must not get a kernel config")
        } catch (e: HttpException) {
            assertEquals(404, e.code())
        }
        // The failed fetch leaves both cache and disk empty, and the eviction in setUp keeps an
        // earlier test's config out of this check.
        assertNull(KernelConfigCache.getKernelConfig())
        assertFalse(File(dir, KernelConfigStore.FILE_NAME).exists())
    }

    @Test
    fun keyInjectionForAnUnprovisionedDeviceFailsWithTheServersMessage() = runBlocking {
        val payload = RefundPayload(UUID.randomUUID(), "N1", 1L, 3, byteArrayOf(1), byteArrayOf(2), "US", 1,
            RkiCert("PED", "PROV", "INT"), "SB-2")
        try {
            // Before any key set is added, the server refuses SB-2, and the exception's message
            // ends with the server's text.
            repo.fetchRki(payload, "SB-2")
            fail("an unprovisioned device must not get keys")
        } catch (e: ErrorCodeException) {
            assertTrue(e.message!!.endsWith("device SB-2 is not provisioned"))
        }
        // Once a key set exists for SB-2, the same call succeeds.
        servers.addKeySet("SB-2", mapOf("pinKcv" to "ABC123", "debitKeyCode" to "D1"))
        val keys = repo.fetchRki(payload, "SB-2")
        assertEquals("ABC123", keys.pinKcv)
        // The nonce comes from the payload sent, since the server's key set has none.
        assertEquals("N1", keys.nonce)
    }

    @Test
    fun firmwareIsDownloadedOnlyWhenANewerBuildIsPublished() = runBlocking {
        val image = byteArrayOf(1, 2, 3, 4)
        // Build 20 is published for this model under the USER flavor, the flavor the repository's
        // device reports.
        servers.publishFirmware("CLOVER_C600", "USER", 20L, image)

        // The device's build "19" is older, so the image is downloaded with a non-empty hash.
        val newer = repo.fetchOta(DeviceModel.C600, "SERIAL-9", "19")
        assertArrayEquals(image, newer.otaContent)
        assertTrue(newer.hash!!.isNotEmpty())

        // At the published build nothing is downloaded, and both content and hash are null.
        val current = repo.fetchOta(DeviceModel.C600, "SERIAL-9", "20")
        assertNull(current.otaContent)
        assertNull(current.hash)
    }

    @Test
    fun managementEventsAreReadFromTheirActions() {
        // One management event inside the response's events.elements; no server is involved.
        val json = """{"terminalParameters":{"elements":[]},"events":{"elements":[
            {"action":{"actionType":"DOWNLOAD","datasetType":"CERTIFICATE_PARAMETERS","datasetName":"CAPK","datasetVersion":"7"},"createdTime":1700000000000,"result":"SUCCESS","additionalInfo":"ok"}]}}"""
        val event = mapper.readValue(json, KernelConfigResponse::class.java).events!!.params.single()
        // The action's fields are read onto the event itself.
        assertEquals("DOWNLOAD", event.actionType)
        assertEquals("CERTIFICATE_PARAMETERS", event.datasetType)
        assertEquals("CAPK", event.datasetName)
        assertEquals("7", event.datasetVersion)
        // createdTime in epoch milliseconds becomes processedTime, whose time is the same number
        // of milliseconds.
        assertEquals(1700000000000L, event.processedTime!!.time)
        assertEquals("SUCCESS", event.result)
        assertEquals("ok", event.additionalInfo)
    }
}
