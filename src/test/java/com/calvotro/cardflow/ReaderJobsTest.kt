/*
 * Runs two reader jobs over a link from connect(): KeyInjector deciding whether remote key
 * injection is due and loading an RkiResponse, and CardPaymentService reading a card. The first
 * test calls resumeTransaction and sendMessage in turn on one link, so each check depends on the
 * reader's injectedKeys, keyCode and provisionState left by the steps before it. The second test
 * moves the reader from no card, to a card, and back to none by setting and clearing
 * reader.cardData.
 */
package com.calvotro.cardflow

import com.calvotro.bluetooth.device.connection.ReaderTestBase
import com.calvotro.core.singleton.CommandTransport
import com.calvotro.payment.api.error.ErrorCodeException
import com.calvotro.payment.api.session.DataSource
import com.calvotro.payment.model.DataFormat
import com.calvotro.payment.model.EncryptionFormat
import com.calvotro.payment.model.KeyLoadRequest
import com.calvotro.payment.model.KeyScheme
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model.RkiResponse
import com.calvotro.terminal.TransactionConfig
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The reader's cardflow jobs on the reader stand-in: key injection's decision and the card read. */
@RunWith(RobolectricTestRunner::class)
class ReaderJobsTest : ReaderTestBase() {
    private val injector = KeyInjector(CommandTransport())
    private val dukpt = KeyLoadRequest(KeyScheme.DUKPT, DataFormat.FORMAT_0, EncryptionFormat.ENC_FORMAT_DEFAULT, 0)
    private val rki = RkiResponse(
        tmkRSA = "A1".repeat(256), tmkSignature = "B2".repeat(256), tmkSignatureSignature = "C3".repeat(256),
        nonce = "1A2B3C4D", dataSignature = "D4".repeat(256), ipgCsKdhCert = "kdh-cert", fdKdhCa = "kdh-ca", sredKeyCode = "KC1"
    )

    /**
     * Only the gateway's sred code varies between calls; the test shows that a value different
     * from the reader's keyCode makes keys due again.
     */
    private fun merchant(sredCode: String) = Merchant(
        "M1", "Laundry", Merchant.Address(null, null, null, null, null, null, null), Merchant.Tender("tenders"),
        Merchant.Gateway(null, false, false, false, false, null, null, sredCode, null, "M1"), null, emptyList()
    )

    @Test
    fun keysAreInjectedWhenMissingOrChangedAndSkippedOtherwise() {
        val link = connect()
        val none = emptyMap<String, String>()
        // No keys are on the reader yet, so keys are due even though the merchant's code already
        // equals the response's.
        assertTrue(io { injector.resumeTransaction(link, none, merchant("KC1"), dukpt) })
        // After loading, the reader holds exactly one key set and records the response's
        // sredKeyCode.
        io { injector.sendMessage(link, rki, "M1") }
        assertEquals(1, reader.injectedKeys.size)
        assertEquals("KC1", reader.keyCode)
        // Keys in and the gateway's key code unchanged: nothing to fetch, unless forced.
        assertFalse(io { injector.resumeTransaction(link, none, merchant("KC1"), dukpt) })
        // The keys are in, but the gateway now says KC2 while the reader holds KC1.
        assertTrue(io { injector.resumeTransaction(link, none, merchant("KC2"), dukpt) })
        assertTrue(io { injector.resumeTransaction(link, mapOf("FORCE_RKI" to "1"), merchant("KC1"), dukpt) })
        // A response that cannot be loaded fails after the old keys were cleared, so keys are due again.
        val bad = io { runCatching { injector.sendMessage(link, rki.copy(tmkRSA = "A1"), "M1") } }
        assertTrue(bad.exceptionOrNull() is ErrorCodeException)
        assertTrue(reader.injectedKeys.isEmpty())
        assertTrue(io { injector.resumeTransaction(link, none, merchant("KC1"), dukpt) })
        // A board that is not provisioned takes no keys.
        reader.provisionState = 1
        // A board that refuses keys surfaces as an ErrorCodeException, not as a false return.
        val refused = io { runCatching { injector.resumeTransaction(link, none, merchant("KC1"), dukpt) } }
        assertTrue(refused.exceptionOrNull() is ErrorCodeException)
    }

    @Test
    fun cardReadThroughThePaymentService() {
        val link = connect()
        // The values ConfigProfileModule gives the SDK.
        val service = CardPaymentService(object : TransactionConfig {
            override val isInteracL3TestingEnabled = false
            override val isApduTraceEnabled = false
            override val isSbLogsDisabled = false
            override val overrideTxCurrencyCode = 0
            override val overridePinBlockType = DataFormat.FORMAT_0
            override val removeCardTimeoutInSecs = 30
            override val cardEmulationHandler: DataSource? = null
        })
        // No card data has been set yet, so the status is false.
        assertFalse(io { service.getStatus(link).blockingGet() })
        // Tag 5A with length 8 and eight value bytes, followed by tag 57 with length 1 and value
        // 01.
        reader.cardData = byteArrayOf(0x5A, 0x08, 0x47, 0x61, 0x73, 0x90.toByte(), 0x01, 0x01, 0x00, 0x10, 0x57, 0x01, 0x01)
        assertTrue(io { service.isReady(link).blockingGet() })
        val card = io { service.processTransaction(link).blockingGet() }
        // findByTag gives only the eight value bytes of tag 5A, without its tag and length.
        assertArrayEquals(byteArrayOf(0x47, 0x61, 0x73, 0x90.toByte(), 0x01, 0x01, 0x00, 0x10), card.findByTag(0x5A)!!.value)
        // Reporting the removal clears the reader's card data, so the status reads false again.
        io { service.reportRemoveCard(link).blockingAwait() }
        assertNull(reader.cardData)
        assertFalse(io { service.getStatus(link).blockingGet() })
    }
}
