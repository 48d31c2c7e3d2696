/*
 * Drives EpsonPrinterHelper under Robolectric. Each test connects to the printer at the target
 * named by the system property, prints a JSON payload, then reads three results: the command lists
 * in Printer.jobs, the latest toast, and the status fields in the env/dev/printer collection. A
 * payload is a print_type plus an order_detail object whose item0, item1, ... entries come from
 * the lv, v and store builders. @Before resets the shared printer and Firestore state and seeds
 * job-1, and print() drains the main looper before anything is asserted.
 */
package unnamed

import android.os.Looper
import com.epson.epos2.printer.Printer
import com.google.firebase.firestore.FirebaseFirestore
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Robolectric supplies the Application context, the main Looper and the toast shadow that the
 * helper and the assertions use.
 */
@RunWith(RobolectricTestRunner::class)
class EpsonPrinterHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * connect() accepts only the target named by laundry.printer.target, so this value must match
     * the property set in printerOn.
     */
    private val target = "TCP:127.0.0.1"
    private val printStatus = FirebaseFirestore.getInstance().collection("env").document("dev").collection("printer")
    /**
     * JUnit builds a new test instance for each test, so every test starts with a fresh helper.
     */
    private val helper = EpsonPrinterHelper()

    @Before
    fun printerOn() {
        System.setProperty("laundry.printer.target", target)
        // Printer.jobs lives in the companion object and outlives a test, so it is emptied first.
        Printer.jobs.clear()
        // getInstance() returns one shared store; clearing it keeps earlier tests' documents out
        // of documents().
        FirebaseFirestore.getInstance().clear()
        // update() of a missing document fails with NOT_FOUND, so job-1 must exist before statuses
        // are recorded on it.
        printStatus.document("job-1").set(mapOf("status" to "queued"))
    }

    @After
    fun printerOff() {
        System.clearProperty("laundry.printer.target")
    }

    private fun lv(label: String, value: String) = JSONObject().put("label", label).put("value", value)

    private fun v(value: String) = JSONObject().put("value", value)

    private fun store(name: String = "Suds Laundry") =
        JSONObject().put("company_name", name).put("street", "1 Main St").put("street_2", "Suite 2").put("mobile_number", "555-0100")

    private fun receipt(type: String, vararg items: JSONObject) = JSONObject().put("print_type", type)
        .put("order_detail", JSONObject().apply { items.forEachIndexed { i, item -> put("item$i", item) } })

    /**
     * Joins every addText payload so that one assertion can match a layout spread over several
     * commands.
     */
    private fun text(job: List<String>) = job.filter { it.startsWith("addText:") }.joinToString("") { it.removePrefix("addText:") }

    private fun print(payload: JSONObject, id: String? = "job-1") {
        assertTrue(helper.connectToPrinter(32, 0, target, context))
        helper.printReceipt(payload, context, id)
        // Runs what is queued on the main looper before the toasts and statuses are read.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun `a pos receipt prints each item on its own slip and records that it printed`() {
        val pos = store().put("cart_type", "pos").put("order_dt", v("05/01/2025")).put("order_tm", v("10:30 AM"))
            .put("customer_name", v("Ann Lee")).put("customer_email", v("ann@example.com")).put("phone_number", v("555-0101"))
            .put("order_number", lv("Order #", "A123")).put("type_of_wash_json", JSONObject().put("w1", lv("Wash", "Hot")))
            .put("total", lv("Total", "$12.50")).put("barcode", v("A123"))
        val merchandise = store().put("cart_type", "merchandise").put("item_name", lv("Item", "Detergent"))
        print(receipt("pos", pos, merchandise))

        val job = Printer.jobs.single()
        val printed = text(job)
        assertTrue(printed.startsWith("Suds Laundry\n1 Main St\nSuite 2\n555-0100\n"))
        // Rows are 48 characters with the value right-aligned: "Order #" (7) + 37 spaces + "A123"
        // (4) = 48, and the next two rows sum the same way.
        assertTrue(printed.contains("Order #" + " ".repeat(37) + "A123\n"))
        assertTrue(printed.contains("Wash" + " ".repeat(41) + "Hot\n"))
        assertTrue(printed.contains("Item" + " ".repeat(35) + "Detergent\n"))
        // The customer block alone is emphasized.
        val name = job.indexOf("addText:\nAnn Lee\n")
        // The style before the name turns emphasis on (third argument 1); the one three commands
        // later turns it off.
        assertEquals("addTextStyle:0,0,1,1", job[name - 1])
        assertEquals("addTextStyle:0,0,0,1", job[name + 3])
        assertTrue(job.contains("addBarcode:A123,${Printer.BARCODE_CODE39},${Printer.HRI_BELOW},${Printer.FONT_A},2,48"))
        // One feed cut per slip, so the pos item and the merchandise item each end with their own.
        assertEquals(2, job.count { it == "addCut:${Printer.CUT_FEED}" })
        assertEquals(mapOf("status" to "Printed Successfully", "error" to "", "other" to ""), printStatus.document("job-1").fields())
        assertEquals("Receipt printed successfully.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `a pos order without a barcode records that the print failed`() {
        val pos = store().put("cart_type", "pos").put("order_dt", v("05/01/2025")).put("order_tm", v("10:30 AM"))
            .put("customer_name", v("Ann Lee"))
        print(receipt("pos", pos))

        // Without a barcode the job never reaches sendData, and the failure shows in both the
        // toast and the status.
        assertTrue(Printer.jobs.isEmpty())
        assertEquals("Printing Failed", ShadowToast.getTextOfLatestToast())
        assertEquals("Printing Failed!", printStatus.document("job-1").fields()!!["status"])
    }

    @Test
    fun `a bag tag prints the bag rows and barcode of each item`() {
        val tag = store().put("order_dt", v("05/01/2025")).put("order_tm", v("10:30 AM")).put("customer_name", v("Ann Lee"))
            .put("bag_weight", lv("Bag weight", "12 lb")).put("total_weight", lv("Total weight", "20 lb")).put("barcode", v("B-7"))
        print(receipt("print_bag_tag", tag))

        val job = Printer.jobs.single()
        // The date and time row also fills 48: 10 + 30 + 8.
        assertTrue(text(job).contains("05/01/2025" + " ".repeat(30) + "10:30 AM\n"))
        assertTrue(text(job).contains("Bag weight" + " ".repeat(33) + "12 lb\n"))
        assertTrue(text(job).contains("Total weight" + " ".repeat(31) + "20 lb\n"))
        assertTrue(job.contains("addBarcode:B-7,${Printer.BARCODE_CODE39},${Printer.HRI_BELOW},${Printer.FONT_A},2,48"))
        assertEquals("addCut:${Printer.CUT_FEED}", job.last())
    }

    @Test
    fun `the daily report prints every item as one table under the first item's header`() {
        val first = store().put("transaction_tm", v("12:34:56 PM")).put("paid_amount", v("$20.00"))
            .put("balance", v("$5.00")).put("order_number", v("A123"))
        val second = store("Other Store").put("transaction_tm", v("9:05 AM")).put("paid_amount", v("$7.5"))
            .put("balance", v("$0")).put("order_number", v("B4567890123"))
        print(receipt("print_daily_report", first, second))

        val job = Printer.jobs.single()
        val printed = text(job)
        // Cells pad to 8, 12, 12 and 10 characters (42, matching the dashes); a value that fills
        // or overflows its cell, like "12:34:56 PM" or "B4567890123", gets a single trailing space
        // instead.
        assertTrue(
            printed.contains(
                "Cash Mgmt Daily Report\n" +
                    "Time    Amount      Balance     Order #   \n" + "-".repeat(42) + "\n" +
                    "12:34:56 PM \$20.00      \$5.00       A123      \n" +
                    "9:05 AM \$7.5        \$0          B4567890123 \n"
            )
        )
        // Only the first item's store header prints, so the second item's store name never
        // appears.
        assertFalse(printed.contains("Other Store"))
        assertEquals(1, job.count { it.startsWith("addCut:") })
    }

    @Test
    fun `a transaction row right-aligns its value, wraps a long one and drops a blank one`() {
        val item = store().put("transaction_dt", v("05/01/2025")).put("transaction_tm", v("10:30 AM"))
            .put("transaction_type", v("Payment")).put("paid_amount", lv("Paid", "$20.00")).put("balance", lv("Balance", ""))
            .put("notes", lv("Notes", "Leave the bags at the side door please and ring the bell twice"))
        print(receipt("print_transaction", item))

        val job = Printer.jobs.single()
        val printed = text(job)
        assertTrue(printed.contains("Paid" + " ".repeat(38) + "$20.00\n"))
        // The 62-character note wraps after "and"; the remainder is right-aligned, 29 spaces + 19
        // characters = 48.
        assertTrue(printed.contains("Notes  Leave the bags at the side door please and\n" + " ".repeat(29) + "ring the bell twice\n"))
        // A blank value drops the whole row, label included.
        assertFalse(printed.contains("Balance"))
        assertEquals("addTextStyle:0,0,1,1", job[job.indexOf("addText:Payment") - 1])
    }

    @Test
    fun `openDrawer 1 adds a drawer pulse to the job, and each status is a new document without a reference id`() {
        for (openDrawer in listOf<Any>("1", 1)) {
            Printer.jobs.clear()
            // Reset on each pass because documents() reads the whole collection and each pass adds
            // three documents.
            FirebaseFirestore.getInstance().clear()
            // With a null id each status becomes a new document, and "none" has no items, so the
            // pulse is the only command.
            print(receipt("none").put("openDrawer", openDrawer), id = null)
            assertEquals(listOf("addPulse:0,0"), Printer.jobs.single())
            assertEquals(
                listOf(
                    mapOf("status" to "Printing!!!", "error" to ""),
                    mapOf("status" to "", "error" to "", "other" to "Printer is not null"),
                    mapOf("status" to "Printed Successfully", "error" to "")
                ),
                printStatus.documents().values.toList()
            )
        }
        Printer.jobs.clear()
        print(receipt("none").put("openDrawer", true))
        // Boolean true does not open the drawer; the job is still sent, but empty.
        assertEquals(listOf(emptyList<String>()), Printer.jobs)
    }

    @Test
    fun `nothing prints when the connect failed or the printer has gone`() {
        // Any target other than the attached one makes connect throw, which connectToPrinter
        // reports as false.
        assertFalse(helper.connectToPrinter(32, 0, "BT:00:01:90:00:00:01", context))
        assertFalse(helper.getPrinterConnectionStatus())
        helper.printReceipt(receipt("pos", store()), context, "job-1")
        assertEquals("Printer Not Connected!", ShadowToast.getTextOfLatestToast())
        assertEquals("Printer Connection Failed!", printStatus.document("job-1").fields()!!["status"])

        assertTrue(helper.connectToPrinter(32, 0, target, context))
        assertTrue(helper.getPrinterConnectionStatus())
        // The connection status is recomputed on every read, so detaching the printer after a good
        // connect turns it false.
        System.clearProperty("laundry.printer.target")
        assertFalse(helper.getPrinterConnectionStatus())
        helper.printReceipt(receipt("pos", store()), context, null)
        // The null id wrote a new document, and excluding job-1 isolates it.
        assertEquals("Printer Connection Failed!", printStatus.documents().filterKeys { it != "job-1" }.values.single()["status"])
        assertTrue(Printer.jobs.isEmpty())
    }

    @Test
    fun `a job the printer refuses records the error and leaves nothing for the next job`() {
        val tag = store().put("order_dt", v("05/01/2025")).put("order_tm", v("10:30 AM")).put("customer_name", v("Ann Lee"))
            .put("barcode", v("b-7"))
        print(receipt("print_bag_tag", tag))

        assertTrue(Printer.jobs.isEmpty())
        assertEquals("Printing Failed", ShadowToast.getTextOfLatestToast())
        val fields = printStatus.document("job-1").fields()!!
        assertEquals("Printing Failed!", fields["status"])
        assertEquals("com.epson.epos2.Epos2Exception", (fields["error"] as Map<*, *>)["exceptionType"])

        // Queued commands stay in the buffer until cleared; the empty job printed here shows that
        // the failed job left none behind.
        helper.printReceipt(receipt("none"), context, "job-1")
        assertEquals(listOf(emptyList<String>()), Printer.jobs)
        assertEquals("Printed Successfully", printStatus.document("job-1").fields()!!["status"])
    }
}
