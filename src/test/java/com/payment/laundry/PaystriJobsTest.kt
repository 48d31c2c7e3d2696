/*
 * Tests the Paystri path from a PAYSTRI_PUSH to a Firestore payment status, using a simulated
 * reader and local gateway, cloud and authorisation servers. Each test first connects the reader
 * through PaystriActivity as a user would. Then it inserts a chip card and sends a push, or calls
 * the service's view model directly, and polls Firestore until a status appears. The card is read
 * and tokenized by the gateway, and the token is sent for authorisation. Each step can fail on its
 * own: no reader, a card the gateway refuses, a decline, or refused credentials. The test asserts
 * which message each failure writes.
 */
package com.payment.laundry

import android.Manifest
import android.os.Bundle
import com.calvotro.bluetooth.device.connection.ReaderTestBase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.payment.laundry.services.MyFirebaseMessagingService
import com.payment.laundry.ui.screens.paystri.PaystriActivity
import com.payment.laundry.utils.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.CardAuthorisation
import standin.GoSdkServices
import standin.PaymentServices

/**
 * The Paystri payment by push (A8) from the program's start: the Paystri screen connects the
 * reader, a PAYSTRI_PUSH reads the card, the reader SDK tokenizes it and the app authorises the
 * payment; the result is written to Firestore. On the reader, gateway, cloud and authorisation
 * stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class PaystriJobsTest : ReaderTestBase() {
    /**
     * The three servers are started per test instance and stopped together in stopStandIns.
     */
    private val gateway = GoSdkServices().start()
    private val cloud = PaymentServices().start()
    private val authorisation = CardAuthorisation().start()
    private val payments = FirebaseFirestore.getInstance().collection("env").document("dev").collection("CHL-POS")

    @Before
    fun standIns() {
        // Resets Firebase and the reader SDK before provisioning and the properties, so nothing
        // from an earlier test is reused.
        startClean(context)
        provision(cloud)
        System.setProperty("calvotro.gateway.url", gateway.url)
        // The trailing slash is removed from the cloud URL before the app reads it as a setting.
        System.setProperty("calvotro.cloud.url", cloud.url.removeSuffix("/"))
        System.setProperty("laundry.payment.auth.url", authorisation.authUrlSetting)
        // Keyed by the subdomain "shop", with the same user, password and MID that push sends, so
        // authorisation accepts them.
        authorisation.merchants["shop"] = CardAuthorisation.Merchant("shop-user", "shop-pass", "MID-7")
        val preferences = Preferences(context)
        preferences.putBoolean("isLogin", true)
        preferences.putString("paystri_sub_domain", "shop")
        FirebaseFirestore.getInstance().clear()
        // Location and notification permissions are granted so the screen's scan and the service's
        // notifications are not held up.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun stopStandIns() {
        leaveNoState()
        gateway.stop(); cloud.stop(); authorisation.stop()
        // Also clears the printer target, which only the printer test sets.
        listOf("calvotro.gateway.url", "calvotro.cloud.url", "laundry.payment.auth.url", "laundry.printer.target").forEach(System::clearProperty)
    }

    /**
     * A null transactionType is filtered out, so the push then has no transaction_type key at all.
     */
    private fun push(amount: String, document: String, transactionType: String? = "sale") {
        val data = mapOf("type" to "PAYSTRI_PUSH", "amount" to amount, "transaction_type" to transactionType,
            "firebase_reference_id" to document, "orderid" to "ORDER-$document", "domain" to "shop",
            "username" to "shop-user", "password" to "shop-pass", "paystri_merchant_id" to "MID-7").filterValues { it != null }
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        Screen.settle()
    }

    /**
     * Null until a handler writes a status; fields()!! throws if the document was never created.
     */
    private fun status(document: String) = payments.document(document).fields()!!["payment_status"]

    /** Opens the Paystri screen and connects the reader from its list, as a user does. */
    private fun connectedScreen(): PaystriActivity {
        val screen = Robolectric.buildActivity(PaystriActivity::class.java).setup().get()
        Screen.settle()
        Screen.click(screen, "Scan for Devices")
        // Waits until the scan lists the reader's name, because clicking before that finds no
        // node.
        Screen.await("reader found") { reader.name in Screen.texts(screen) }
        Screen.click(screen, reader.name)
        // Both conditions are needed: the connected flag alone can come before the reader reports
        // "Ready" in the log.
        Screen.await("ready") { screen.viewModel.isConnected.value == true && "Ready" in screen.viewModel.logText.lines() }
        return screen
    }

    @Test
    fun paystriPushPaysWithTheCardOnTheReaderThatTheScreenConnected() {
        payments.document("pay-1").set(mapOf("amount" to 0.0))
        connectedScreen()
        // chipCard(0x11) gives a card whose number the gateway stores as 4111111111111111 (see the
        // token check below).
        reader.cardData = chipCard(0x11)
        push("15.00", "pay-1")
        // Reading, tokenizing and authorising are asynchronous, so this polls rather than
        // asserting right after push.
        Screen.await("payment") { status("pay-1") != null }
        assertEquals("APPROVED", status("pay-1"))
        val response = payments.document("pay-1").fields()!!["transaction_response"] as Map<*, *>
        assertEquals("Approval", response["resptext"])
        // The response carries only the gateway token, and the gateway's token map resolves it
        // back to the card number.
        assertEquals("4111111111111111", gateway.tokens[response["token"]])
        // single() also proves that one push makes exactly one authorisation request, carrying the
        // amount, MID, ORDER-prefixed id and the name read from the card.
        val request = authorisation.requests.single()
        assertEquals("15.00", request["amount"].asString)
        assertEquals("MID-7", request["merchid"].asString)
        assertEquals("ORDER-pay-1", request["orderId"].asString)
        assertEquals("ANN", request["name"].asString)
        // A second push on the same connection is paid with the next card.
        payments.document("pay-2").set(mapOf("amount" to 0.0))
        // The next card is only inserted after the reader reports the previous one removed, or the
        // second read could see the old card.
        Screen.await("card taken out") { reader.cardData == null }
        reader.cardData = chipCard(0x29)
        push("12.00", "pay-2")
        Screen.await("second payment") { status("pay-2") != null }
        assertEquals("APPROVED", status("pay-2"))
        val second = payments.document("pay-2").fields()!!["transaction_response"] as Map<*, *>
        assertEquals("4111111111111129", gateway.tokens[second["token"]])
    }

    @Test
    fun theScreenDisconnectsTheReaderConnectsAndDropsThePrinterAndClearsItsLog() {
        System.setProperty("laundry.printer.target", "TCP:127.0.0.1")
        val screen = connectedScreen()
        Screen.click(screen, "Disconnect Current Device")
        Screen.await("disconnected") { screen.viewModel.isConnected.value == false }
        // The last non-empty log line is checked, because the log can end with blank lines.
        assertEquals("Disconnected", screen.viewModel.logText.lines().last { it.isNotEmpty() })

        Screen.connectDropPrinterAndClearLog(screen) { screen.viewModel.logText }
    }

    @Test
    fun aPaystriPushFailsWithoutAReaderOrACardToken() {
        listOf("pay-1", "pay-2", "pay-3").forEach { payments.document(it).set(mapOf("amount" to 0.0)) }
        // With no reader, the failure is written at once; pay-3 shows the same happens without a
        // transaction type.
        push("15.00", "pay-1")
        assertEquals("FAILED", status("pay-1"))
        assertEquals("Card reader is not connected", payments.document("pay-1").fields()!!["transaction_response"])
        // A push that names no transaction type is handled all the same
        push("15.00", "pay-3", transactionType = null)
        assertEquals("Card reader is not connected", payments.document("pay-3").fields()!!["transaction_response"])

        connectedScreen()
        // A card that the gateway does not tokenize (its number fails the Luhn check)
        reader.cardData = chipCard(0x12)
        push("15.00", "pay-2")
        Screen.await("read failure") { status("pay-2") != null }
        assertEquals("FAILED", status("pay-2"))
        assertEquals("Failed to read card!!", payments.document("pay-2").fields()!!["transaction_response"])
        assertTrue(authorisation.requests.isEmpty())
    }

    @Test
    fun anAuthorisationDeclinedOrRefusedIsWrittenAsFailedAndNothingWithoutADocument() {
        listOf("pay-1", "pay-2").forEach { payments.document(it).set(mapOf("amount" to 0.0)) }
        // The service's view model is driven directly, skipping the reader, to reach the
        // authorisation outcomes.
        val model = Robolectric.setupService(MyFirebaseMessagingService::class.java).payStriViewModel
        fun authorise(amount: String, document: String, password: String = "shop-pass") = model.authorisePayment(
            "9123456789011111", amount, document, "ANN", "ORDER-1", "shop-user", password, "shop", "MID-7", "2912")
        // Declined: the response is kept
        authorise("1500.00", "pay-1")
        Screen.await("decline") { status("pay-1") != null }
        assertEquals("FAILED", status("pay-1"))
        assertEquals("Insufficient funds", (payments.document("pay-1").fields()!!["transaction_response"] as Map<*, *>)["resptext"])
        // Refused (wrong credentials): the HTTP message
        authorise("15.00", "pay-2", password = "wrong")
        Screen.await("refusal") { status("pay-2") != null }
        assertEquals("FAILED", status("pay-2"))
        assertEquals("Unauthorized", payments.document("pay-2").fields()!!["transaction_response"])
        // Approved, but without a document id no status is written
        authorise("15.00", "")
        Screen.await("approval") { "Payment Success!!" in model.logText.lines() }
        // Only the two seeded ids exist, so the approval created no document.
        assertEquals(setOf("pay-1", "pay-2"), payments.documents().keys)
    }
}
