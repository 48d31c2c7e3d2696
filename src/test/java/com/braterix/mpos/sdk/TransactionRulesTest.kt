package com.braterix.mpos.sdk

import com.braterix.mpos.models.CardReadMethod
import com.braterix.mpos.models.SplitTransfer
import com.braterix.mpos.models.TransactionResponse
import com.braterix.mpos.models.TransactionType
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.EasyLinkReader

/**
 * The rules under the jobs: split checks, the host answer written to the card, and when connect
 * injects keys.
 */
@RunWith(RobolectricTestRunner::class)
class TransactionRulesTest : ReaderTestBase() {

    /**
     * Reads rec.error without waiting on the recorder, so it only sees errors reported before
     * startTransaction returns. The split checks are expected to fail that early, even on an
     * unconnected instance.
     */
    private fun errorOf(type: TransactionType, amount: Long, splits: List<SplitTransfer>): String? {
        val rec = TransactionRecorder()
        mpos().startTransaction(amount, type, rec, rec, splits)
        return rec.error
    }

    @Test
    fun splitTransfersMustAddUpAndFeesStayWithinTheirSplit() {
        // The splits add up to 1000 (600 + 400), and the second split's fee of 400 equals its own
        // amount, which is allowed.
        val splits = listOf(SplitTransfer("M-A", 600), SplitTransfer("M-B", 400, fee = 400))
        // For a refund, the type check is reported before the amounts are looked at.
        assertEquals("Split transfers are not supported for: REFUND", errorOf(TransactionType.REFUND, 1000, splits))
        // 600 + 400 = 1000, which does not match the total of 900.
        assertEquals("Total amount and split transfers do not match", errorOf(TransactionType.SALE, 900, splits))
        // A fee of 401 exceeds its split's 400 by one.
        assertEquals("Fee amount is greater than merchant amount",
            errorOf(TransactionType.SALE, 1000, listOf(SplitTransfer("M-A", 600), SplitTransfer("M-B", 400, fee = 401))))
    }

    @Test
    fun hostAnswerIsWrittenToTheReaderForChipReadsOnly() {
        val mpos = connected()
        val trans = TransactionalData(mpos.easyLink)
        val rec = TransactionRecorder()
        // SUCCEEDED gives host result "00". The response's TLV 8A 02 3030 (tag 8A, length 2) is
        // written to the reader as-is.
        mpos.handleServerEMVResponse(CardReadMethod.CARD_CHIP, TransactionResponse(state = "SUCCEEDED", emvResponse = "8A023030"), trans, rec)
        assertEquals("00", reader.hostResult)
        assertEquals("3030", EasyLinkReader.hex(reader.transaction["8A"]!!))
        // FAILED gives "01", and the response's own 8A value still wins.
        mpos.handleServerEMVResponse(CardReadMethod.CARD_CHIP, TransactionResponse(state = "FAILED", emvResponse = "8A023531"), trans, rec)
        assertEquals("01", reader.hostResult)
        assertEquals("3531", EasyLinkReader.hex(reader.transaction["8A"]!!))
        // With FAILED and no EMV data, a fallback 8A value of 3035 is written.
        mpos.handleServerEMVResponse(CardReadMethod.CARD_CHIP, TransactionResponse(state = "FAILED"), trans, rec)
        assertEquals("3035", EasyLinkReader.hex(reader.transaction["8A"]!!))
        // Cleared so that the next assertion proves a null response writes no 8A at all.
        reader.transaction.clear()
        // No host response at all gives host result "02".
        mpos.handleServerEMVResponse(CardReadMethod.CARD_CHIP, null, trans, rec)
        assertEquals("02", reader.hostResult)
        assertNull(reader.transaction["8A"])
        // Reset so that the swipe case below shows it writes no host result.
        reader.hostResult = null
        // For swiped cards nothing is sent to the reader, and no error is reported.
        mpos.handleServerEMVResponse(CardReadMethod.CARD_SWIPE, TransactionResponse(state = "SUCCEEDED"), trans, rec)
        assertNull(reader.hostResult)
        assertNull(rec.error)
    }

    @Test
    fun declinedSaleReportsTheFailureAndDeclinesOnTheCard() {
        val mpos = connected()
        reader.card = EasyLinkReader.Card(VISA, "2912")
        val rec = TransactionRecorder()
        mpos.startTransaction(150_000, TransactionType.SALE, rec, rec)
        rec.await()
        assertEquals("Insufficient funds", rec.error)
        assertEquals("01", reader.hostResult)
    }

    @Test
    fun connectSkipsInjectionInSandbox() {
        connected(com.braterix.mpos.models.EnvEnum.SB)
        // In the sandbox, connect completes without any key reaching the reader.
        assertTrue(reader.keys.isEmpty())
    }

    @Test
    fun connectSkipsInjectionWhenKeysArePresent() {
        // A key is already present in slot "16/1", so connect must not ask the RKI host to bind
        // this reader.
        reader.keys["16/1"] = ByteArray(26)
        connected()
        assertFalse(NAME in rki.bound)
    }

    @Test
    fun connectSkipsInjectionForADeviceMarkedInjected() = runBlocking {
        // The first, sandbox connection only provides an rkiManager. The mark it stores for QA is
        // then seen by a separate QA instance, which reports the status step and injects nothing.
        val mpos = connected(com.braterix.mpos.models.EnvEnum.SB)
        mpos.rkiManager.markInjected(NAME, com.braterix.mpos.models.EnvEnum.QA)
        val cb = ConnectionRecorder()
        mpos(com.braterix.mpos.models.EnvEnum.QA).connect(NAME, ADDRESS, cb)
        cb.await()
        assertTrue(cb.steps.any { it.startsWith("Device has injection status") })
        assertTrue(reader.keys.isEmpty())
    }
}
