/*
 * Drives an Epson receipt printer through the ePOS2 SDK and records each job's progress in Cloud
 * Firestore. A caller finds devices with discoverPrinters, then connectToPrinter creates and
 * connects the single shared Printer that every later call uses. Print and drawer calls stop early
 * with a toast and a status write when that printer is missing or reports no connection.
 * printReceipt reads a JSON job, picks a layout by its print_type, and queues text, barcode, cut
 * and optional drawer-pulse commands in the SDK's command buffer. It sends them with one sendData,
 * then ends the transaction and clears the buffer whether the job succeeded or not, writing status
 * strings and exception details to Firestore at each stage.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import com.epson.epos2.Epos2Exception
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.Discovery
import com.epson.epos2.discovery.FilterOption
import com.epson.epos2.printer.Printer
import com.google.firebase.firestore.FirebaseFirestore

import org.json.JSONObject

class EpsonPrinterHelper {
    /**
     * The one printer shared by every method: null until connectToPrinter succeeds, and null again
     * after a failed attempt. Commands use safe calls, so with a null printer they do nothing.
     */
    private var printer: Printer? = null;

    /**
     * Starts an SDK discovery scan with both filter fields set to 0 and passes each device the
     * scan reports to callback. A failure to start is only logged, with a fixed message and no
     * exception detail, so the caller gets no results and no error.
     */
    fun discoverPrinters(context: Context, callback: (DeviceInfo) -> Unit) {
        try {
            val filterOption = FilterOption()
            filterOption.deviceType = 0
            filterOption.epsonFilter = 0

            Discovery.start(context, filterOption) { deviceInfo ->
                callback(deviceInfo)
            }
        } catch (e: Exception) {
            Log.e("EPOS-EXCEPTION", "startDiscovery IN EpsonPrinterHelper")
        }
    }

    /**
     * Replaces the shared printer with a new one for the given model and language, connects it to
     * target, and returns true on success. Any existing printer is disconnected first and a
     * failure there is ignored, so a reconnect still goes ahead after a dropped link. On an
     * Epos2Exception the field is set to null, so later status checks and print calls treat the
     * printer as absent; exceptions of other types reach the caller.
     */
    fun connectToPrinter(model: Int, lang: Int, target: String, context: Context): Boolean {
        try {
            runCatching { printer?.disconnect() }
            printer = Printer(model, lang, context)
            printer?.setReceiveEventListener(null)

            // PARAM_DEFAULT leaves the connection timeout to the SDK's default.
            printer?.connect(target, Printer.PARAM_DEFAULT)
            return true
        } catch (e: Epos2Exception) {
            e.printStackTrace()
            printer = null
        }
        return false
    }

    fun getPrinterConnectionStatus(): Boolean {
        // An unknown status counts as connected; only an explicit "not connected" fails
        return printer != null && printer?.status?.connection != Printer.FALSE;
    }

    /**
     * Prints one JSON job and reports progress to the Firestore document named by
     * firebaseReferenceId, or to new documents when it is null or empty. print_type selects the
     * layout, openDrawer adds a drawer pulse, and order_detail is an object whose values are the
     * per-ticket objects. Every command is queued inside one transaction and sent by a single
     * sendData, so nothing queued is sent unless every step before sendData succeeds.
     */
    fun printReceipt(data: JSONObject, context: Context, firebaseReferenceId: String?) {
        val statusObject = printer?.status

        // This check sits before the try, so the early return skips beginTransaction and the
        // finally block.
        if (printer == null || statusObject?.connection == Printer.FALSE) {
            Toast.makeText(context, "Printer Not Connected!", Toast.LENGTH_SHORT).show()
            updatePrintStatusToFirebase(firebaseReferenceId, "Printer Connection Failed!", null);
            return
        }

        try {
            val printType = getString(data, "print_type");

            val openDrawer = getOpenDrawer(data);
            val orderData = getJSONObject(data, "order_detail");
            // A missing order_detail becomes an empty object and so an empty list, and every
            // branch below then prints nothing. An order_detail value that is not an object throws
            // here and ends in the catch.
            val orderList = getListOfObject(orderData);

            printer?.beginTransaction();


            updatePrintStatusToFirebase(firebaseReferenceId, "Printing!!!", null);
            // An unknown or missing print_type matches no branch, so only the optional pulse is
            // queued before sending, and the job is still reported as printed.
            when (printType) {
                "pos" -> {
                    if (orderList.isNotEmpty())
                        printPOSReceipt(orderList);
                }
                "print_bag_tag" -> {
                    if (orderList.isNotEmpty())
                        printBagTagReceipt(orderList);
                }
                "print_daily_report" -> {
                    if (orderList.isNotEmpty())
                        printDailyReport(orderList);
                }
                "print_transaction" -> {
                    if (orderList.isNotEmpty())
                        printTransaction(orderList)
                }
            }

            if (openDrawer) {
                try {
                    // The pulse joins the same buffer, so it goes out with the receipt in the one
                    // sendData below.
                    printer?.addPulse(0, 0);

                    updatePrintStatusToFirebase(firebaseReferenceId, "", null, if (printer == null) "Printer is null" else "Printer is not null");
                } catch (e: Exception) {
                    val errorDetails = hashMapOf<String, Any?>(
                        "exceptionType" to e.javaClass.name,
                        "message" to e.message,
                        "localizedMessage" to e.localizedMessage,
                        "stackTrace" to e.stackTraceToString()
                    )
                    // A pulse failure is recorded here but does not stop the send or the status
                    // writes that follow.
                    updatePrintStatusToFirebase(firebaseReferenceId, "Printing Failed!", errorDetails, if (printer == null) "printer is null" else "printer is not null");
                }
            }

            // Transmits the buffered commands; an exception here goes to the catch and the job is
            // reported as failed.
            printer?.sendData(Printer.PARAM_DEFAULT)

            updatePrintStatusToFirebase(firebaseReferenceId, "Printed Successfully", null);

            // Posted to the main looper so the toast is shown on the UI thread even when this
            // method runs on a worker thread.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "Receipt printed successfully.", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "Printing Failed", Toast.LENGTH_SHORT).show()
            };

            val errorDetails = hashMapOf<String, Any?>(
                "exceptionType" to e.javaClass.name,
                "message" to e.message,
                "localizedMessage" to e.localizedMessage,
                "stackTrace" to e.stackTraceToString()
            )
            updatePrintStatusToFirebase(firebaseReferenceId, "Printing Failed!", errorDetails);
        } finally {
            // Runs after success and after any caught failure, so the transaction is closed and
            // queued commands do not carry into the next job. Errors here are dropped so they do
            // not replace the status already written.
            try {
                printer?.endTransaction()
                printer?.clearCommandBuffer()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Queues one ticket for each entry in orderList, each ending in a feed-and-cut. Every ticket
     * gets the centred company header. The body depends on cart_type: merchandise prints a short
     * sale summary, pos prints the full order layout with a customer block, bag rows, service
     * lists and a Code39 barcode, and any other value leaves only the header.
     */
    private fun printPOSReceipt(orderList: List<JSONObject>) {
        for (item in orderList) {
            printer?.addTextFont(Printer.FONT_A);
            printer?.addTextSize(1, 1);
            printer?.addTextAlign(Printer.ALIGN_CENTER)

            printer?.addText(getString(item, "company_name") + "\n")
            printer?.addText(getString(item, "street") + "\n")
            printer?.addText(getString(item, "street_2") + "\n")
            printer?.addText(getString(item, "mobile_number") + "\n");
            printer?.addTextAlign(Printer.ALIGN_LEFT)
            printer?.addText("\n");
            var cartType = getString(item, "cart_type")
            if (cartType == "merchandise") {
                printer?.addText("\n");

                // This row pairs the date and time values with no labels: the date sits at the
                // left and the time is pushed to the right edge.
                addLeftRight(
                    getString(getJSONObject(item, "transaction_dt"), "value"),
                    getString(getJSONObject(item, "transaction_tm"), "value")
                )

                addLeftRight(
                    getString(getJSONObject(item, "order_number"), "label"),
                    getString(getJSONObject(item, "order_number"), "value")
                )
                addLeftRight(
                    getString(getJSONObject(item, "item_name"), "label"),
                    getString(getJSONObject(item, "item_name"), "value")
                )
                addLeftRight(
                    getString(getJSONObject(item, "category"), "label"),
                    getString(getJSONObject(item, "category"), "value")
                )
                addLeftRight(
                    getString(getJSONObject(item, "inventory_upc"), "label"),
                    getString(getJSONObject(item, "inventory_upc"), "value")
                )
                addLeftRight(
                    getString(getJSONObject(item, "qty"), "label"),
                    getString(getJSONObject(item, "qty"), "value")
                )
                addLeftRight(
                    getString(getJSONObject(item, "total"), "label"),
                    getString(getJSONObject(item, "total"), "value")
                )
                printer?.addText("\n");
                // 48 dashes, matching the 48-character line width that addLeftRight pads to.
                printer?.addText("------------------------------------------------\n")
            } else if (cartType == "pos") {
                addLeftRight(
                    getString(getJSONObject(item, "order_dt"), "value"),
                    getString(getJSONObject(item, "order_tm"), "value")
                )

                printer?.addTextAlign(Printer.ALIGN_CENTER)
                // Emphasis is turned on for the customer block and turned off by the matching call
                // below, since a style setting applies to all text queued after it.
                printer?.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 1);
                printer?.addText("\n" + getString(getJSONObject(item, "customer_name"), "value") + "\n")
                printer?.addText(getString(getJSONObject(item, "customer_email"), "value") + "\n");
                printer?.addText(getString(getJSONObject(item, "phone_number"), "value") + "\n");
                printer?.addTextStyle(
                    Printer.FALSE,
                    Printer.FALSE,
                    Printer.FALSE,
                    1
                );
                printer?.addTextAlign(Printer.ALIGN_LEFT)
                printer?.addText("------------------------------------------------\n")

                printer?.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 1);

                addLeftRight(
                    getString(getJSONObject(item, "number_of_bags"), "label"),
                    getString(getJSONObject(item, "number_of_bags"), "value")
                )
                addLeftRight(
                    getString(getJSONObject(item, "pre_wash_weight"), "label"),
                    getString(getJSONObject(item, "pre_wash_weight"), "value")
                )

                printer?.addTextStyle(
                    Printer.FALSE,
                    Printer.FALSE,
                    Printer.FALSE,
                    1
                );
                printer?.addText("------------------------------------------------\n")
                addLeftRight(
                    getString(getJSONObject(item, "order_number"), "label"),
                    getString(getJSONObject(item, "order_number"), "value")
                )
                addLeftRight(
                    getString(getJSONObject(item, "bag_description"), "label"),
                    getString(getJSONObject(item, "bag_description"), "value")
                )
                addLeftRight(
                    getString(getJSONObject(item, "order_type"), "label"),
                    getString(getJSONObject(item, "order_type"), "value")
                )

                // Each list object here and below holds one object per row with label and value. A
                // missing key yields an empty object and so no rows, and rows follow the order
                // that keys() yields.
                var typeOfWashJsonDataList = getListOfObject(getJSONObject(item, "type_of_wash_json"));
                for (washJson in typeOfWashJsonDataList) {
                    addLeftRight(getString(washJson, "label"), getString(washJson, "value"))
                }

                var typeOfDetergentsDataList = getListOfObject(getJSONObject(item, "type_of_detergents"));
                for (detergentsJson in typeOfDetergentsDataList) {
                    addLeftRight(getString(detergentsJson, "label"), getString(detergentsJson, "value"))
                }

                addLeftRight(
                    getString(getJSONObject(item, "special_instruction"), "label"),
                    getString(getJSONObject(item, "special_instruction"), "value")
                )

                var extraItemDataList = getListOfObject(getJSONObject(item, "extra_items"));
                for (extraItemJson in extraItemDataList) {
                    addLeftRight(getString(extraItemJson, "label"), getString(extraItemJson, "value"))
                }

                addLeftRight(
                    getString(getJSONObject(item, "preferred_pick_up_time"), "label"),
                    getString(getJSONObject(item, "preferred_pick_up_time"), "value")
                )

                printer?.addText("\n\n")
                printer?.addText("------------------------------------------------\n")
                addLeftRight(
                    getString(getJSONObject(item, "total"), "label"),
                    getString(getJSONObject(item, "total"), "value")
                )
                printer?.addTextAlign(Printer.ALIGN_CENTER)
                // Unlike the other fields, the barcode is read without the fallback helpers, so a
                // pos ticket whose barcode object or value is missing throws JSONException and the
                // whole job fails in printReceipt's catch.
                printer?.addBarcode(
                    item.getJSONObject("barcode").getString("value"),
                    Printer.BARCODE_CODE39,
                    Printer.HRI_BELOW,
                    Printer.FONT_A,
                    2, //width
                    48 //height
                )
                printer?.addText("\n")
                printer?.addText("------------------------------------------------\n")
            }
            printer?.addText("\n")
            printer?.addCut(Printer.CUT_FEED)
        }
    }

    /**
     * Queues one bag tag for each entry, each cut separately. It shares the header, customer and
     * label/value rows with the pos receipt, adds bag_weight and total_weight, and has no extra
     * items or pick-up time. The date, time and customer name are read with direct getString
     * calls, so a missing value there throws and fails the whole job, while the barcode goes
     * through the helpers and receives an empty string when absent.
     */
    private fun printBagTagReceipt(orderList: List<JSONObject>) {

        for (item in orderList) {
            printer?.addTextAlign(Printer.ALIGN_CENTER)

            printer?.addText(getString(item, "company_name") + "\n");
            printer?.addText(getString(item, "street") + "\n");
            printer?.addText(getString(item, "street_2") + "\n");
            printer?.addText(getString(item, "mobile_number") + "\n\n");
            printer?.addTextAlign(Printer.ALIGN_LEFT)

            val orderDateValue = getJSONObject(item, "order_dt").getString("value")
            val orderTimeValue = getJSONObject(item, "order_tm").getString("value")

            addLeftRight(orderDateValue, orderTimeValue)

            printer?.addTextAlign(Printer.ALIGN_CENTER)
            printer?.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 1);
            printer?.addText("\n" + getJSONObject(item, "customer_name").getString("value") + "\n\n")
            printer?.addTextStyle(
                Printer.FALSE,
                Printer.FALSE,
                Printer.FALSE,
                1
            )
            printer?.addTextAlign(Printer.ALIGN_LEFT)
            printer?.addText("------------------------------------------------\n")
            printer?.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 1);
            addLeftRight(
                getString(getJSONObject(item, "number_of_bags"), "label"),
                getString(getJSONObject(item, "number_of_bags"), "value")
            )

            addLeftRight(
                getString(getJSONObject(item, "bag_weight"), "label"),
                getString(getJSONObject(item, "bag_weight"), "value")
            )

            printer?.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 1)
            printer?.addText("------------------------------------------------\n")
            addLeftRight(
                getString(getJSONObject(item, "order_number"), "label"),
                getString(getJSONObject(item, "order_number"), "value")
            )

            addLeftRight(
                getString(getJSONObject(item, "bag_description"), "label"),
                getString(getJSONObject(item, "bag_description"), "value")
            )

            addLeftRight(
                getString(getJSONObject(item, "total_weight"), "label"),
                getString(getJSONObject(item, "total_weight"), "value")
            )

            addLeftRight(
                getString(getJSONObject(item, "order_type"), "label"),
                getString(getJSONObject(item, "order_type"), "value")
            )

            var typeOfWashJsonDataList = getListOfObject(getJSONObject(item, "type_of_wash_json"));
            for (washJson in typeOfWashJsonDataList) {
                addLeftRight(getString(washJson, "label"), getString(washJson, "value"))
            }

            var typeOfDetergentsDataList = getListOfObject(getJSONObject(item, "type_of_detergents"));
            for (detergentsJson in typeOfDetergentsDataList) {
                addLeftRight(getString(detergentsJson, "label"), getString(detergentsJson, "value"))
            }

            addLeftRight(
                getString(getJSONObject(item, "special_instruction"), "label"),
                getString(getJSONObject(item, "special_instruction"), "value")
            )

            printer?.addTextAlign(Printer.ALIGN_CENTER)

            printer?.addBarcode(
                getString(getJSONObject(item, "barcode"), "value"),
                Printer.BARCODE_CODE39,
                Printer.HRI_BELOW,
                Printer.FONT_A,
                2,
                48
            )

            printer?.addText("\n")
            printer?.addCut(Printer.CUT_FEED)
        }
    }

    /**
     * Prints one report for the whole list with a single cut at the end, unlike the other layouts,
     * which cut after every entry. The header comes from the first entry only. Each entry then
     * becomes one fixed-width row of time, paid amount, balance and order number.
     */
    private fun printDailyReport(orderList: List<JSONObject>) {
        // Repeats the caller's check, so a direct call with an empty list queues nothing.
        if (orderList.isNotEmpty()) {
            printer?.addTextAlign(Printer.ALIGN_CENTER)

            printer?.addText(getString(orderList.first(), "company_name") + "\n");
            printer?.addText(getString(orderList.first(), "street") + "\n");
            printer?.addText(getString(orderList.first(), "street_2") + "\n");
            printer?.addText(getString(orderList.first(), "mobile_number") + "\n\n");

            printer?.addTextAlign(Printer.ALIGN_CENTER)
            printer?.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 1)
            printer?.addText("Cash Mgmt Daily Report" + "\n")
            printer?.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 1)

            // Build a single string line with consistent spacing
            val line =
                padRight("Time", COL_WIDTH_TIME) +
                        padRight("Amount", COL_WIDTH_AMOUNT) +
                        padRight("Balance", COL_WIDTH_BALANCE) +
                        padRight("Order #", COL_WIDTH_ORDER)
            // Add padded header string to printer
            printer?.addText(line + "\n")
            // The rule is as long as the header: all four titles are shorter than their columns,
            // so it is 8 + 12 + 12 + 10 = 42 dashes.
            printer?.addText(repeat("-", line.length) + "\n")

            // Loop through each JSON object and print fields
            for (item in orderList) {
                // Each field is a label/value object of which only the value is printed; a missing
                // key prints as blank padding.
                val lineData =
                    padRight(getString(getJSONObject(item, "transaction_tm"), "value"), COL_WIDTH_TIME) +
                            padRight(getString(getJSONObject(item, "paid_amount"), "value"), COL_WIDTH_AMOUNT) +
                            padRight(getString(getJSONObject(item, "balance"), "value"), COL_WIDTH_BALANCE) +
                            padRight(getString(getJSONObject(item, "order_number"), "value"), COL_WIDTH_ORDER)

                printer?.addText(lineData + "\n") // Print the formatted row
            }
            printer?.addText("\n");
            printer?.addCut(Printer.CUT_FEED);
        }
    }

    /**
     * Queues one ticket for each transaction entry: the header, a date and time row, the centred
     * and emphasised transaction_type, then label/value rows, followed by a cut.
     */
    private fun printTransaction(orderList: List<JSONObject>) {
        for (item in orderList) {
            printer?.addTextAlign(Printer.ALIGN_CENTER)

            printer?.addText(getString(item, "company_name") + "\n");
            printer?.addText(getString(item, "street") + "\n");
            printer?.addText(getString(item, "street_2") + "\n");
            printer?.addText(getString(item, "mobile_number") + "\n\n");
            printer?.addTextAlign(Printer.ALIGN_LEFT)

            addLeftRight(
                getString(getJSONObject(item, "transaction_dt"), "value"),
                getString(getJSONObject(item, "transaction_tm"), "value")
            )

            printer?.addTextAlign(Printer.ALIGN_CENTER)
            printer?.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.TRUE, 1)
            // No newline is added here; the plain newline after the style reset ends this line.
            printer?.addText(getString(getJSONObject(item, "transaction_type"), "value"))

            printer?.addTextStyle(Printer.FALSE, Printer.FALSE, Printer.FALSE, 1)
            printer?.addText("\n")

            addLeftRight(
                getString(getJSONObject(item, "order_number"), "label"),
                getString(getJSONObject(item, "order_number"), "value")
            )

            addLeftRight(
                getString(getJSONObject(item, "paid_amount"), "label"),
                getString(getJSONObject(item, "paid_amount"), "value")
            )

            addLeftRight(
                getString(getJSONObject(item, "balance"), "label"),
                getString(getJSONObject(item, "balance"), "value")
            )

            addLeftRight(
                getString(getJSONObject(item, "category_name"), "label"),
                getString(getJSONObject(item, "category_name"), "value")
            )

            addLeftRight(
                getString(getJSONObject(item, "notes"), "label"),
                getString(getJSONObject(item, "notes"), "value")
            )

            printer?.addText("\n");
            printer?.addCut(Printer.CUT_FEED);
        }
    }

    /**
     * Column widths for printDailyReport's padRight calls. Together they total 42 characters,
     * within the 48-character line used elsewhere.
     */
    val COL_WIDTH_TIME = 8 //(Time)
    val COL_WIDTH_AMOUNT = 12 //(Amount)
    val COL_WIDTH_BALANCE = 12 //(Balance)
    val COL_WIDTH_ORDER = 10 //(Order #)


    /**
     * Prints a label at the left and its value right-aligned on a 48-character line, wrapping the
     * value onto more right-aligned lines when it does not fit beside the label. Words are split
     * on single spaces, and empty pieces at the end are dropped. Example: left "Total" (5
     * characters) and right "12.50" (5 characters) fit on one line with a gap of 48 - 5 - 5 = 38
     * spaces; a longer value is wrapped so each line holds at most 48 - 5 = 43 characters,
     * including its trailing space.
     */
    private fun addLeftRight(left: String, right: String) {
        var LINE_WIDTH = 48

        val words = right.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val leftLines: MutableList<String> = ArrayList<String>()
        var currentLine = StringBuilder()

        // Wrap the right-hand text into lines that fit beside the left label
        for (word in words) {
            // The +1 counts the space added after each word, so a line is closed before the next
            // word would pass the room left by the label.
            if (currentLine.length + word.length + 1 > LINE_WIDTH - left.length) {
                leftLines.add(currentLine.toString().trim { it <= ' ' })
                currentLine = StringBuilder(word).append(" ")
            } else {
                currentLine.append(word).append(" ")
            }
        }

        if (currentLine.length > 0) {
            leftLines.add(currentLine.toString().trim { it <= ' ' })
        }

        if (!leftLines.isEmpty()) {
            val firstRightLine = leftLines[0]
            // Example: a 5-character label with a 42-character first line gives 48 - 5 - 42 = 1,
            // which is raised to 2.
            val firstGap = kotlin.math.max(
                2,
                LINE_WIDTH - left.length - firstRightLine.length
            ) // At least 2 spaces
            printer?.addText(left + repeat(" ", firstGap) + firstRightLine + "\n")

            // Continuation lines carry no label and are padded on the left to end at column 48, so
            // they line up with the end of the first line's value.
            for (i in 1 until leftLines.size) {
                val line = leftLines[i]
                val indent = LINE_WIDTH - line.length
                printer?.addText(repeat(" ", indent) + line + "\n")
            }
        }
    }

    /**
     * Builds s repeated n times; n of zero or less gives an empty string.
     */
    private fun repeat(s: String, n: Int): String {
        val sb = StringBuilder()
        for (i in 0..<n) sb.append(s)
        return sb.toString()
    }

    private fun padRight(text: String, width: Int): String {
        // Text at or over the width is kept whole and followed by one space, so a long value
        // shifts the later columns rather than running into them.
        if (text.length >= width) return "$text "
        return text + repeat(" ", width - text.length)
    }

    /**
     * Collects every value of jsonObject as a JSONObject, in the order keys() yields them, and
     * discards the keys. A value that is not an object makes getJSONObject throw JSONException,
     * which reaches the caller. An empty object gives an empty list.
     */
    fun getListOfObject(jsonObject: JSONObject): List<JSONObject> {
        val jsonObjectList = mutableListOf<JSONObject>()
        for (key in jsonObject.keys()) {
            val item = jsonObject.getJSONObject(key);
            jsonObjectList.add(item);
        }
        return jsonObjectList;
    }

    /**
     * Writes a job status to Firestore under env/dev/printer. With no document id, each call adds
     * a new document holding status and error, plus other when it is non-empty. With an id, it
     * updates status, error and other on that document, and the update fails through the failure
     * listener if the document does not exist. A null exception map is stored as an empty string.
     * The write is asynchronous, so the listeners only log its outcome and the try catches only
     * failures raised while starting it.
     */
    fun updatePrintStatusToFirebase(firebaseDocumentId: String?, status: String, exception: HashMap<String, Any?>?, other: String = "") {
        try {
            val db = FirebaseFirestore.getInstance()
            val collectionRef = db.collection("env")
                .document("dev")
                .collection("printer")

            if (firebaseDocumentId.isNullOrEmpty()) {
                val data = hashMapOf(
                    "status" to status,
                    "error" to (exception ?: "")
                )
                if (other.length > 0) {
                    data["other"] = other
                }

                collectionRef.add(data)
                    .addOnSuccessListener { Log.d("Firestore", "Error logged successfully.") }
                    .addOnFailureListener { e -> Log.e("Firestore", "Failed to log error", e) }
                return
            }
            collectionRef.document(firebaseDocumentId)
                .update(
                    "status",
                    status,
                    "error",
                    exception ?: "",
                    "other",
                    other
                )
                .addOnSuccessListener { Log.d("Firestore", "Error logged successfully.") }
                .addOnFailureListener { e -> Log.e("Firestore", "Failed to log error", e) }
        } catch (e: Exception) {
            Log.e("Firestore", e.message, e)
        }
    }

    /**
     * Makes the same status, error and other update as updatePrintStatusToFirebase, but on the
     * top-level printer collection and with a required document id. Exceptions raised while
     * starting the write reach the caller.
     */
    fun updateDrawerStatusToFirebase(firebaseReferenceId: String, printerStatus: String, errorDetails: HashMap<String, Any?>?, other: String = "") {
        val db = FirebaseFirestore.getInstance()

        val collectionRef = db.collection("printer")
        collectionRef.document(firebaseReferenceId)
            .update(
                "status",
                printerStatus,
                "error",
                errorDetails ?: "",
                "other",
                other
            )
            .addOnSuccessListener { Log.d("Firestore", "Error logged successfully.") }
            .addOnFailureListener { e -> Log.e("Firestore", "Failed to log error", e) }
    }

    /**
     * Returns the value under key as text, or an empty string when the key is missing or any other
     * exception occurs. Android's getString converts non-string values, so {"value": 3} gives "3".
     */
    private fun getString(data: JSONObject, key: String): String {
        return try {
            data.getString(key);
        } catch (ex: Exception) {
            return "";
        }
    }

    /**
     * Returns the nested object under key, or a new empty object when it is missing or not an
     * object, so chained getString calls on it yield empty strings instead of throwing.
     */
    private fun getJSONObject(data: JSONObject, key: String): JSONObject {
        return try {
            data.getJSONObject(key);
        } catch (ex: Exception) {
            return JSONObject();
        }
    }

    /**
     * True only when openDrawer's value prints as "1", so both the number 1 and the string "1"
     * open the drawer, while true, "yes" or a missing key do not.
     */
    private fun getOpenDrawer(data: JSONObject): Boolean {
        return try {
            return data.get("openDrawer").toString() == "1";
        } catch (ex: Exception) {
            return false;
        }
    }

    /**
     * Opens a cash drawer on demand. After the same connection guard as printReceipt, it queues a
     * single pulse with the caller's drawer and time values and sends it in its own transaction.
     * Progress is written through updateDrawerStatusToFirebase to the top-level printer
     * collection, so the writes succeed only when firebaseReferenceId names an existing document
     * there.
     */
    fun openDrawerTest(context: Context, drawer: Int, time: Int, firebaseReferenceId: String) {
        val statusObject = printer?.status

        if (printer == null || statusObject?.connection == Printer.FALSE) {
            Toast.makeText(context, "Printer Not Connected!", Toast.LENGTH_SHORT).show()
            // This write sits outside the try, so an exception from it reaches the caller.
            updateDrawerStatusToFirebase(firebaseReferenceId, "Printer Connection Failed!", null);
            return
        }

        // Any exception is caught here, as in printReceipt.
        try {
            printer?.beginTransaction();

            updateDrawerStatusToFirebase(firebaseReferenceId, "Opening Drawer", null, if(printer !=null)"Printer is not null" else "Printer is null");

            printer?.addPulse(drawer, time);

            // Both status writes are made before sendData, so "Drawer is opened" is recorded once
            // the pulse is queued, before it is transmitted.
            updateDrawerStatusToFirebase(firebaseReferenceId, "Drawer is opened", null, if(printer !=null)"Printer is not null" else "Printer is null");

            printer?.sendData(Printer.PARAM_DEFAULT)

        } catch (e: Exception) {
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(context, "Drawer Open Failed", Toast.LENGTH_SHORT).show()
            }

            val errorDetails = hashMapOf<String, Any?>(
                "exceptionType" to e.javaClass.name,
                "message" to e.message,
                "localizedMessage" to e.localizedMessage,
                "stackTrace" to e.stackTraceToString()
            )

            updateDrawerStatusToFirebase(firebaseReferenceId, "Drawer Open Failed!", errorDetails);
        } finally {
            try {
                // Closes the transaction and empties the buffer after both success and failure, so
                // a queued pulse is not sent again by a later job.
                printer?.endTransaction()
                printer?.clearCommandBuffer()
            } catch (e: Exception) {
                // Ignore this exception
            }
        }
    }
}
