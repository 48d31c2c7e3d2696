/*
 * Runs each public call of the mpos object end to end against the reader, API and key host objects
 * of ReaderTestBase, then checks what those objects recorded. Asynchronous results are collected
 * through recorders, latches, queues or polling loops with deadlines. Tests that need a live link
 * start from connected(), and the refund test starts from mpos() alone.
 */
package com.braterix.mpos.sdk

import com.braterix.mpos.models.EnvEnum
import com.braterix.mpos.models.LogsResponse
import com.braterix.mpos.models.RefundResult
import com.braterix.mpos.models.TransactionType
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.BraterixApi
import standin.EasyLinkReader

/**
 * The public calls of MPOSBraterix (jobs B1-B7) on the reader, API and key host stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class MPOSBraterixTest : ReaderTestBase() {

    @Test
    fun connectConfiguresDownloadsFilesAndInjectsKeys() {
        val mpos = connected()
        // Configuration tag 0205 must hold the single byte 04 once connected() returns.
        assertEquals("04", EasyLinkReader.hex(reader.config["0205"]!!))
        assertTrue(reader.fileList().containsAll(listOf("emv_param=1.0.29", "clss_param=1.0.29")))
        assertTrue(reader.keys.keys.containsAll(listOf("16/1", "16/2")))
        assertTrue(NAME in rki.bound)
        assertTrue(mpos.getDeviceRKIStatus(NAME))
        assertEquals(NAME, mpos.getConnectedDeviceName())
        mpos.disconnect()
        assertFalse(mpos.isConnected())
    }

    @Test
    fun saleReadsCardPostsAndAnswersTheCard() {
        val mpos = connected()
        // The card offers a credit and a debit application and carries expiry 2912.
        reader.card = EasyLinkReader.Card(VISA, "2912", apps = listOf("VISA CREDIT" to "A0000000031010", "VISA DEBIT" to "A0000000032010"))
        val rec = TransactionRecorder()
        mpos.startTransaction(1500, TransactionType.SALE, rec, rec)
        rec.await()
        assertNull(rec.error)
        val result = rec.result!!
        assertEquals("SUCCEEDED", result.state)
        assertEquals(1500L, result.amount)
        // The masked number keeps six leading and four trailing digits.
        assertEquals("411111******1111", result.maskedAccountNumber)
        val posted = api.transferBodies.single()
        assertEquals("CARD_CHIP", posted.get("input").asString)
        // Track 2 data must begin with the account number, the separator D and the expiry 2912.
        assertTrue(posted.getAsJsonObject("encrypted_card_details").get("encrypted_track2").asString.startsWith(VISA + "D2912"))
        // The debit application is chosen over credit, and the reader gets the host's approval
        assertTrue(posted.getAsJsonObject("encrypted_card_details").get("emv").asString.contains("9F0607A0000000032010"))
        assertEquals("00", reader.hostResult)
    }

    @Test
    fun refundReversesPartOfATransfer() {
        api.transfers["TR100"] = BraterixApi.Transfer("TR100", 5000, "SUCCEEDED")
        val mpos = mpos()
        val outcomes = LinkedBlockingQueue<Any>()
        val callback = object : MPOSRefundCallback {
            override fun onSuccess(result: RefundResult) { outcomes.put(result) }
            override fun onError(errorMessage: String) { outcomes.put(errorMessage) }
        }
        mpos.startRefund("TR100", 2000, callback)
        // poll returns null after 30 seconds, and the cast then throws, which fails the test.
        val refund = outcomes.poll(30, TimeUnit.SECONDS) as RefundResult
        assertEquals(2000L, refund.amount)
        assertNotNull(refund.id)
        // More than what is left of the transfer is refused
        mpos.startRefund("TR100", 4000, callback)
        assertTrue((outcomes.poll(30, TimeUnit.SECONDS) as String).startsWith("Exception occurred with server"))
        assertEquals(2000L, api.transfers["TR100"]!!.refunded)
    }

    @Test
    fun cancelStopsTheWaitForACard() {
        val mpos = connected()
        val rec = TransactionRecorder()
        mpos.startTransaction(1500, TransactionType.SALE, rec, rec)
        val deadline = System.currentTimeMillis() + 10000
        // Polls up to ten seconds for the card prompt, then waits another 300 ms before
        // cancelling; the cancel must end with code 2001, with nothing posted and no transaction
        // left on the reader.
        while ("Insert, swipe or tap" !in rec.steps && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.sleep(300)
        mpos.cancelTransaction()
        rec.await()
        assertTrue(rec.error, rec.error!!.contains("Error Code: 2001"))
        assertTrue(api.transferBodies.isEmpty())
        assertTrue(reader.transaction.isEmpty())
    }

    @Test
    fun manualInjectionCertificatesAndKeyStatus() = runBlocking {
        val mpos = connected(EnvEnum.SB)
        assertTrue(reader.keys.isEmpty())
        assertFalse(mpos.isRKIInjected())
        val cb = ConnectionRecorder()
        // The first injection gives the local key host's address and port explicitly. The second
        // comes after the keys are cleared and dropOnce gets entries 1 and 2; it passes no address
        // and must still restore 16/2.
        assertTrue(mpos.performManualRKI(cb, "127.0.0.1", rki.port.toString()))
        assertTrue(mpos.isRKIInjected())
        reader.keys.clear()
        rki.dropOnce += listOf(1, 2)
        assertTrue(mpos.performManualRKI(cb))
        assertTrue(reader.keys.containsKey("16/2"))
        assertEquals(setOf(NAME), mpos.getAllDevicesRKIStatus())
        assertTrue(mpos.getCertificateList()!!.contains("RKI_ROOT_CA"))
        mpos.clearAllDevicesRKIStatus()
        assertFalse(mpos.getDeviceRKIStatus(NAME))
        assertTrue(cb.steps.any { it.startsWith("Manual RKI successful") })
    }

    @Test
    fun unbindResetFilesAndResetDevice() = runBlocking {
        val mpos = connected()
        assertTrue(mpos.unbindDevice(ConnectionRecorder()))
        assertFalse(NAME in rki.bound)
        assertFalse(mpos.getDeviceRKIStatus(NAME))
        reader.files.clear()
        // The test polls up to 20 seconds for both files to appear; they are keyed by file name,
        // unlike the name=version entries that fileList() gives.
        mpos.resetFilesToDevice()
        val deadline = System.currentTimeMillis() + 20000
        while (reader.files.size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(setOf("emv_param_v1.0.29.emv", "clss_param_v1.0.29.clss"), reader.files.keys)
        // resetDevice must write EASYLINK_LITE.bin to the reader and leave the device
        // disconnected.
        mpos.resetDevice()
        assertTrue(reader.files.containsKey("EASYLINK_LITE.bin"))
        assertFalse(mpos.isConnected())
    }

    @Test
    fun debugReportIsSentToTheServer() {
        val mpos = connected(EnvEnum.SB)
        var response: LogsResponse? = null
        val done = CountDownLatch(1)
        mpos.sendDebugReport(object : MPOSSendReportCallback {
            override fun onSuccess(result: LogsResponse) { response = result; done.countDown() }
            override fun onError(errorMessage: String) { done.countDown() }
        })
        // onError also counts down, so a failed report passes this wait and fails at response!!
        // instead.
        assertTrue(done.await(30, TimeUnit.SECONDS))
        assertTrue(response!!.log_ref_no!!.startsWith("LOG-"))
        val log = api.logs.single()
        assertTrue(log.contains("serialNumber: $NAME"))
        assertTrue(log.contains("EasyLink Lite 1.06.0032_20241210"))
        assertTrue(log.contains("getAllConfigData:"))
    }
}
