/*
 * Drives the app's own activities and its push service under Robolectric against local HTTP
 * servers, an in-memory Firestore and a printer that records its jobs. The tests check routing at
 * start-up, sign-in, the home screen's actions, and how payment and receipt pushes end up in
 * Firestore. Before each test, standIns resets Firebase and the reader SDK through startClean,
 * starts a new Braterix API server, points the app's URL properties at the servers, and empties
 * Firestore and the printer's job list. After each test, leaveNoState runs pending main-looper
 * work and then the servers stop. The helpers signedIn, push and started seed a saved session,
 * deliver a data push straight to MyFirebaseMessagingService, and read which activity was started.
 */
package com.payment.laundry

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.braterix.mpos.sdk.ReaderTestBase
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.payment.laundry.services.MyFirebaseMessagingService
import com.payment.laundry.ui.screens.auth.StartUpActivity
import com.payment.laundry.ui.screens.braterix.BraterixActivity
import com.payment.laundry.ui.screens.home_screen.HomeActivity
import com.payment.laundry.ui.screens.paystri.PaystriActivity
import com.payment.laundry.utils.Preferences
import com.epson.epos2.printer.Printer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.BraterixApi
import standin.EasyLinkReader
import standin.LaundryBackend

/**
 * The app's jobs from its start (MyApplication and its Hilt component, from the manifest): routing,
 * sign-in on the screen, home, the Braterix screen, and payments and receipts by push, on the
 * stand-ins (laundry backend, Braterix API, reader and key host, Firestore, printer).
 */
@RunWith(RobolectricTestRunner::class)
class AppJobsTest : ReaderTestBase() {
    /**
     * Started when the field is initialised, so each test instance gets its own backend;
     * stopTheStandIns2 stops it after the test.
     */
    private val backend = LaundryBackend().start()
    /**
     * lateinit because it is built in standIns with the credentials and merchant set, and reading
     * it before then throws.
     */
    private lateinit var braterix: BraterixApi
    private lateinit var preferences: Preferences
    /**
     * The collection where push handlers write payment_status and transaction_response, under the
     * document id that the push's firebase_reference_id names.
     */
    private val payments = FirebaseFirestore.getInstance().collection("env").document("dev").collection("CHL-POS")
    /**
     * The collection where a receipt push writes its print outcome to the status field of the
     * document it names.
     */
    private val printStatus = FirebaseFirestore.getInstance().collection("env").document("dev").collection("printer")

    @Before
    fun standIns() {
        // Must run first, so that the Firebase and reader SDK statics left by an earlier test are
        // dropped before this test touches them.
        startClean(context)
        // The credentials that the app's Braterix calls carry for a live merchant
        braterix = BraterixApi(mapOf("BRATERIX_LIVE_USERNAME" to "BRATERIX_LIVE_PASSWORD"), setOf(MERCHANT)).start()
        // Both Braterix URLs lead to the one server, so every Braterix call the app makes lands
        // where transferBodies records it.
        System.setProperty("braterix.cardpresent.url", braterix.url)
        System.setProperty("braterix.api.url", braterix.url)
        // One backend serves the app API under laundry_app/ and both Braterix proxy paths under
        // braterix/, so sandbox and live merchants reach the same routes.
        System.setProperty("laundry.backend.url", "${backend.url}laundry_app/")
        System.setProperty("laundry.braterix.sandbox.url", "${backend.url}braterix/")
        System.setProperty("laundry.braterix.live.url", "${backend.url}braterix/")
        System.setProperty("laundry.printer.target", "TCP:127.0.0.1")
        // Emptied so that single() and isEmpty() checks below see only this test's writes and
        // print jobs.
        FirebaseFirestore.getInstance().clear()
        Printer.jobs.clear()
        preferences = Preferences(context)
        // Granted up front so that scanning for and connecting the reader on BraterixActivity does
        // not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION"
        )
    }

    @After
    fun stopStandIns2() {
        // Runs before the servers stop, so any posted work still finds them answering.
        leaveNoState()
        backend.stop()
        braterix.stop()
        // Only the printer target is cleared, because standIns sets every URL property again
        // before the next test.
        System.clearProperty("laundry.printer.target")
    }

    /**
     * Writes the preference keys that StartUpActivity and the push handlers read as a signed-in
     * session; userId defaults to 1.
     */
    private fun signedIn(userId: Int = 1) {
        preferences.putBoolean("isLogin", true)
        preferences.putInt("userId", userId)
        // Must equal the MERCHANT that the Braterix server was started with in standIns, or its
        // calls are refused.
        preferences.putString("parentBraterixMerchantId", MERCHANT)
        preferences.putString("braterix_mid", "MID-1")
        preferences.putString("braterix_device_id", "DEVICE-1")
        // A live merchant: its reader gets its keys by remote key injection when it connects
        preferences.putInt("parentIsLiveUser", 1)
    }

    /**
     * Calls onMessageReceived directly on a service that Robolectric created, with each pair as a
     * string in the data bundle, and then settles for 500 ms so that quick writes are done when it
     * returns.
     */
    private fun push(vararg data: Pair<String, String>) {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
        Screen.settle()
    }

    /**
     * Pops the next started activity from the shadow, or returns null, so consecutive calls see
     * successive starts.
     */
    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun startOpensSignInUnlessSignedIn() {
        // With no saved session, the launch stays on sign-in and starts nothing.
        val start = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        Screen.settle()
        assertTrue(Screen.texts(start).contains("Sign in to continue"))
        assertEquals(null, started(start))

        signedIn()
        // A fresh StartUpActivity after signedIn forwards to HomeActivity and finishes itself.
        val again = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        Screen.settle()
        assertEquals(HomeActivity::class.java.name, started(again))
        assertTrue(again.isFinishing)
    }

    @Test
    fun signInOnTheScreenOpensHome() {
        // One disabled and one enabled device, so sign-in must pick DEV-1 and store the merchant's
        // MID-9.
        backend.addMerchant(MERCHANT, "MID-9", listOf("DEV-0" to false, "DEV-1" to true))
        backend.addUser("Ann", "Lee", "ann@example.com", "pass1234", parentMerchantId = MERCHANT)
        val start = Robolectric.buildActivity(StartUpActivity::class.java).setup().get()
        Screen.settle()
        Screen.type(start, "Email address", "ann@example.com")
        Screen.type(start, "Password", "pass1234")
        Screen.click(start, "SIGN IN")
        // peekNextStartedActivity does not consume the start, so started(start) below still sees
        // it.
        Screen.await("home") { shadowOf(start).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, started(start))
        assertTrue(preferences.getBoolean("isLogin"))
        assertEquals("MID-9", preferences.getString("braterix_mid"))
        assertEquals("DEV-1", preferences.getString("braterix_device_id"))
    }

    @Test
    fun homeSendsThePushTokenOpensBothPaymentScreensAndLogsOut() {
        val user = backend.addUser("Ann", "Lee", "ann@example.com", "pass1234")
        signedIn(user.id)
        // The token that Play services issued this device earlier, in Firebase Messaging's store
        context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
            .putString("|T|100000000000|*", JSONObject().put("token", "device-token-1").put("appVersion", "25")
                .put("timestamp", System.currentTimeMillis()).toString()).commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The token upload is asynchronous, so this polls until the backend's user record holds
        // it.
        Screen.await("token") { user.pushToken == "device-token-1" }

        Screen.click(home, "Braterix")
        // Each click starts one activity and each started() call pops that same start, so the
        // order of the checks matters.
        assertEquals(BraterixActivity::class.java.name, started(home))
        Screen.click(home, "Paystri")
        assertEquals(PaystriActivity::class.java.name, started(home))
        Screen.click(home, "Logout")
        assertTrue(Screen.texts(home).contains("Are you sure you want to LogOut?"))
        Screen.click(home, "Yes")
        assertFalse(preferences.getBoolean("isLogin"))
        // Logout resets saved values to empty or zero rather than leaving the merchant's data
        // behind.
        assertEquals("", preferences.getString("braterix_mid"))
        assertEquals(0, preferences.getInt("parentIsLiveUser"))
        assertEquals(StartUpActivity::class.java.name, started(home))
        assertTrue(home.isFinishing)
    }

    @Test
    fun braterixPushPaysOnTheReaderThatTheScreenConnected() {
        signedIn()
        // Seeded with amount 0.0, so the approved push must overwrite it with 15.0.
        payments.document("pay-1").set(mapOf("amount" to 0.0))
        // Before a reader is connected the payment fails
        push("type" to "BRATERIX_PUSH", "amount" to "15.00", "transaction_type" to "sale", "firebase_reference_id" to "pay-1")
        // No reader is connected yet, so the handler fails at once and no await is needed.
        assertEquals("FAILED", payments.document("pay-1").fields()!!["payment_status"])
        assertEquals("Card reader is not connected", payments.document("pay-1").fields()!!["transaction_response"])

        val screen = Robolectric.buildActivity(BraterixActivity::class.java).setup().get()
        Screen.click(screen, "Scan for Devices")
        Screen.click(screen, NAME)
        Screen.await("connected") { screen.viewModel.isConnected.value == true }
        // The card is set only after the connection, so the second push reads it.
        reader.card = EasyLinkReader.Card(VISA, "2912", apps = listOf("VISA CREDIT" to "A0000000031010"))
        push("type" to "BRATERIX_PUSH", "amount" to "15.00", "transaction_type" to "sale", "firebase_reference_id" to "pay-1")
        Screen.await("payment") { payments.document("pay-1").fields()!!["payment_status"] == "APPROVED" }
        assertEquals(15.0, payments.document("pay-1").fields()!!["amount"])
        // The transfer carries the amount in minor units: "15.00" becomes 1500. single() also
        // shows that the failed first push sent no transfer.
        assertEquals(1500L, braterix.transferBodies.single().get("amount").asLong)
    }

    @Test
    fun braterixScreenConnectsAndDropsThePrinterAndClearsItsLog() {
        val screen = Robolectric.buildActivity(BraterixActivity::class.java).setup().get()
        Screen.connectDropPrinterAndClearLog(screen) { screen.viewModel.logText }
    }

    /**
     * A receipt payload whose company_name, nested under order_detail.t1, is expected on the
     * printed ticket.
     */
    private fun receipt(id: String) = JSONObject().put("title", "Receipt").put("message", "Order 7")
        .put("firebase_reference_id", id).put("print_type", "print_transaction")
        .put("order_detail", JSONObject().put("t1", JSONObject().put("company_name", "Suds Laundry")))

    @Test
    fun receiptPushPrintsOnTheSavedPrinterAndRecordsIt() {
        printStatus.document("print-1").set(mapOf("status" to "queued"))
        push("type" to "RECEIPT", "payload_data" to receipt("print-1").toString())
        // No connected_printer is saved yet, so the status says so and nothing is printed.
        assertEquals("Printer Not Connected!", printStatus.document("print-1").fields()!!["status"])
        assertTrue(Printer.jobs.isEmpty())

        // Saving the printer target is enough for the same push to print.
        preferences.putString("connected_printer", "TCP:127.0.0.1")
        push("type" to "RECEIPT", "payload_data" to receipt("print-1").toString())
        assertEquals("Printed Successfully", printStatus.document("print-1").fields()!!["status"])
        assertTrue(Printer.jobs.single().contains("addText:Suds Laundry\n"))
    }

    @Test
    fun pushesWithoutADocumentOrPayloadWriteNoStatusButAnError() {
        // An empty firebase_reference_id creates no payment document.
        push("type" to "BRATERIX_PUSH", "amount" to "15.00", "transaction_type" to "sale", "firebase_reference_id" to "")
        assertTrue(payments.documents().isEmpty())
        push("type" to "RECEIPT", "title" to "no payload")
        val errors = FirebaseFirestore.getInstance().collection("Error").documents().values
        // single() shows that only the receipt push without a payload logged an error, not the
        // payment push with an empty id; the location label is the same for both push types.
        assertEquals("Receive Notification-Payment", errors.single()["location"])
    }
}
