package com.payment.laundry.ui.viewModels

import android.os.Looper
import com.braterix.mpos.sdk.ReaderTestBase
import com.epson.epos2.printer.Printer
import com.google.firebase.firestore.FirebaseFirestore
import com.payment.laundry.di.AppModule
import com.payment.laundry.di.NetworkModule
import com.payment.laundry.repository.FirebaseRepository
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.BraterixApi
import standin.EasyLinkReader

/**
 * The Braterix payment (A10) and receipt (A11) jobs of the push service, through the view model that
 * the service and the Braterix screen share, on the reader, Braterix API, key host, Firestore and
 * printer stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
class TransactionsViewModelTest : ReaderTestBase() {
    private lateinit var braterix: BraterixApi
    private lateinit var model: TransactionsViewModel
    private val payments = FirebaseFirestore.getInstance().collection("env").document("dev").collection("CHL-POS")
    private val printStatus = FirebaseFirestore.getInstance().collection("env").document("dev").collection("printer")

    @Before
    fun signedInLiveMerchant() {
        // The credentials that the app's Braterix calls carry for a live merchant
        braterix = BraterixApi(mapOf("BRATERIX_LIVE_USERNAME" to "BRATERIX_LIVE_PASSWORD"), setOf(MERCHANT)).start()
        System.setProperty("braterix.cardpresent.url", braterix.url)
        System.setProperty("laundry.printer.target", "TCP:127.0.0.1")
        FirebaseFirestore.getInstance().clear()
        Printer.jobs.clear()
        val preferences = AppModule.providePreferences(context)
        preferences.putString("parentBraterixMerchantId", MERCHANT)
        preferences.putString("braterix_mid", "MID-1")
        preferences.putString("braterix_device_id", "DEVICE-1")
        preferences.putInt("parentIsLiveUser", 1)
        val client = NetworkModule.provideOkHttpClient(
            NetworkModule.provideHeaderInterceptor(preferences), NetworkModule.provideLoggingInterceptor()
        )
        model = TransactionsViewModel(
            FirebaseRepository(NetworkModule.provideApiService(NetworkModule.provideRetrofit(client)), preferences), preferences
        )
        payments.document("pay-1").set(mapOf("amount" to 0.0))
        printStatus.document("print-1").set(mapOf("status" to "queued"))
    }

    @After
    fun stopApi() {
        braterix.stop()
        System.clearProperty("laundry.printer.target")
    }

    private fun await(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "timed out: $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun status() = payments.document("pay-1").fields()!!["payment_status"]

    @Test
    fun aSaleOnTheConnectedReaderIsApprovedAndWritten() {
        model.initBraterix(context)
        model.connectToTheDevice(NAME, ADDRESS)
        await("connected") { model.isConnected.value == true }
        reader.card = EasyLinkReader.Card(VISA, "2912", apps = listOf("VISA CREDIT" to "A0000000031010"))
        model.transact("15.00", "sale", "pay-1")
        await("payment") { status() == "APPROVED" }
        assertEquals(15.0, payments.document("pay-1").fields()!!["amount"])
        assertEquals(1500L, braterix.transferBodies.single().get("amount").asLong)
        @Suppress("UNCHECKED_CAST")
        assertEquals("SUCCEEDED", (payments.document("pay-1").fields()!!["transaction_response"] as Map<String, Any?>)["state"])
    }

    @Test
    fun withoutAReaderThePaymentFailsAndWithoutADocumentNothingIsWritten() {
        model.transact("15.00", "sale", "pay-1")
        assertEquals("FAILED", status())
        assertEquals("Card reader is not connected", payments.document("pay-1").fields()!!["transaction_response"])
        model.transact("15.00", "sale", "")
        assertEquals(setOf("pay-1"), payments.documents().keys)
    }

    private fun receipt() = JSONObject().put("print_type", "print_transaction")
        .put("order_detail", JSONObject().put("t1", JSONObject().put("company_name", "Suds Laundry")))

    @Test
    fun aReceiptPrintsOnlyOnTheSavedPrinter() {
        model.checkPrinterConnectionAndPrint(context, receipt(), "print-1")
        assertEquals("Printer Not Connected!", printStatus.document("print-1").fields()!!["status"])
        assertTrue(Printer.jobs.isEmpty())

        assertTrue(model.connectToPrinter("TCP:127.0.0.1", context))
        model.checkPrinterConnectionAndPrint(context, receipt(), "print-1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Printed Successfully", printStatus.document("print-1").fields()!!["status"])
        assertTrue(Printer.jobs.single().contains("addText:Suds Laundry\n"))
    }
}
