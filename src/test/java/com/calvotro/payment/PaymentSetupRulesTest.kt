/*
 * Checks four reader set-up rules with small local implementations of their interfaces.
 * SecurityConfigProvider turns SRED params and the connection type into a key scheme, encryption
 * format and index. AvailabilityChecker turns a failed connection check into errors.
 * ConnectionFilteredFlow keeps the BLE session and drops those whose header has no type.
 * LanguageOption reads language codes from card bytes. Each test builds its own objects, so no
 * state carries between tests, and the Robolectric runner supplies the application context that
 * SecurityConfigProvider takes.
 */
package com.calvotro.payment

import org.robolectric.RuntimeEnvironment
import com.calvotro.payment.api.error.DeviceConnectionException
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.data.DeviceInfo2
import com.calvotro.payment.data.aid.SecurityConfigProvider
import com.calvotro.payment.factory.AvailabilityChecker
import com.calvotro.payment.factory.ConnectionFilteredFlow
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.EncryptionFormat
import com.calvotro.payment.model.KeyScheme
import com.calvotro.payment.tip.settings.language.LanguageOption
import com.calvotro.payment.api.model.LanguageCode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

/** The reader set-up rules: key scheme and format, reachability, BLE sessions, card languages. */
@RunWith(RobolectricTestRunner::class)
class PaymentSetupRulesTest {

    /**
     * Reports the given connection type, null meaning no known type, so one class serves both the
     * BLE and the other provider; the build flavor is always ENG.
     */
    private class Device(private val type: ConnectionInfo.ConnectionType?) : DeviceInfo2 {
        override fun getSupportedDevice() = type
        override fun getBuildFlavor() = ConnectionInfo.BuildFlavor.ENG
    }

    /**
     * The connection check is whatever the lambda does: return true, return false or throw. This
     * lets one class drive every AvailabilityChecker outcome below; its state flow is empty and
     * disconnect does nothing.
     */
    private class Lifecycle(private val check: () -> Boolean) : SessionLifecycle {
        override val sessionId: Any? = null
        override fun observeState(): Flow<SessionContext> = flowOf()
        override suspend fun checkConnection() = check()
        override suspend fun disconnect() {}
    }

    /**
     * Carries only a header, and encryptPayload hands its input back unchanged, since the filter
     * looks at headers alone.
     */
    private class Session(override val header: ConnectionInfo) : SessionContext {
        override suspend fun encryptPayload(payload: ByteArray) = payload
    }

    @Test
    fun keyLoadFollowsTheSredSettingsAndTheDevice() {
        val context = RuntimeEnvironment.getApplication()
        val other = SecurityConfigProvider(context, Device(null))
        val ble = SecurityConfigProvider(context, Device(ConnectionInfo.ConnectionType.BLE))
        // Encryption type and format "01" with operation mode "3". The non-BLE provider turns
        // these into TRANSARMOR, the NEXO format and index 3.
        val sred = mapOf("ENC_TYPE_SRED" to "01", "ENC_FORMAT_SRED" to "01", "TRANSACTION_OPERATION_MODE" to "3")

        val transarmor = other.buildTerminalState(sred)
        assertEquals(KeyScheme.TRANSARMOR, transarmor.keyType)
        assertEquals(EncryptionFormat.ENC_FORMAT_NEXO, transarmor.terminalInfo)
        assertEquals(3, transarmor.index)
        // A BLE reader and SRED encryption "00" both stay on DUKPT; no format or mode gives the defaults.
        assertEquals(KeyScheme.DUKPT, ble.buildTerminalState(sred).keyType)
        val plain = other.buildTerminalState(mapOf("ENC_TYPE_SRED" to "00"))
        assertEquals(KeyScheme.DUKPT, plain.keyType)
        assertEquals(EncryptionFormat.ENC_FORMAT_DEFAULT, plain.terminalInfo)
        assertEquals(0, plain.index)

        // An empty map counts as ready, so readiness fails only on an explicit setting such as
        // DENY_COMPROMISED_TX "0".
        assertTrue(other.isReady(emptyMap()))
        assertEquals(false, other.isReady(mapOf("DENY_COMPROMISED_TX" to "0")))
    }

    @Test
    fun anUnreachableReaderIsAConnectionError() {
        // A true check gives a single true value, which blockingGet waits for on this thread.
        assertEquals(true, AvailabilityChecker(Lifecycle { true }).checkAvailable().blockingGet())
        // A false check is not reported as a false value but as a DeviceConnectionException.
        AvailabilityChecker(Lifecycle { false }).checkAvailable().test().assertError(DeviceConnectionException::class.java)
        // An IOException from the check is also turned into a DeviceConnectionException, while the
        // IllegalStateException below passes through with its own type.
        AvailabilityChecker(Lifecycle { throw IOException("gone") }).checkAvailable().test()
            .assertError(DeviceConnectionException::class.java)
        AvailabilityChecker(Lifecycle { throw IllegalStateException("busy") }).checkAvailable().test()
            .assertError(IllegalStateException::class.java)
    }

    @Test
    fun onlyBleSessionsPassTheConnectionFilter() = runBlocking {
        val ble = Session(BleDeviceInfo(1, 1, "AA:BB:CC:DD:EE:FF", "reader"))
        val unknown = Session(ConnectionInfo(null))
        // The BLE session sits between two sessions with a null type, so the result shows that
        // both others are dropped and the order is kept.
        assertEquals(listOf(ble), ConnectionFilteredFlow(flowOf(unknown, ble, unknown)).toList())
    }

    @Test
    fun cardLanguagesAreReadInPairs() {
        // The bytes are read two at a time: "FR", "xx", "de", "en" and a lone "1". Upper case is
        // accepted, the unknown pair "xx" is skipped and the odd last byte is ignored, giving
        // French, German and English.
        val languages = LanguageOption.parseLanguages("FRxxdeen1".toByteArray())!!
        assertEquals(listOf(LanguageOption.Language.FRENCH, LanguageOption.Language.GERMAN, LanguageOption.Language.ENGLISH), languages)
        assertEquals(listOf(LanguageCode.FRENCH, LanguageCode.GERMAN, LanguageCode.ENGLISH), languages.map { LanguageCode.fromCode(it.code) })
        // A leading zero byte gives null even though bytes follow it, and so does input whose
        // pairs are all unknown.
        assertNull(LanguageOption.parseLanguages(byteArrayOf(0, 0x65, 0x6E)))
        assertNull(LanguageOption.parseLanguages("xxyy".toByteArray()))
        assertNull(LanguageCode.fromCode("it"))
    }
}
