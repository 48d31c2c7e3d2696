// Stand-in for the Epson ePOS2 SDK's printer (not served; a printer is a device). The add* calls queue commands
// in a buffer that stays until clearCommandBuffer(); sendData() prints the buffer on the one printer this machine
// has, at the target that the system property laundry.printer.target names (unset: none), once connect() has
// reached it and until disconnect(). Printer.jobs is what each sendData() printed, one list of commands
// ("addText:...", "addCut:1", ...) a job, for a test to read.
package com.epson.epos2.printer

import android.content.Context
import com.epson.epos2.Epos2Exception
import java.util.Collections

class Printer(printerSeries: Int, lang: Int, context: Context) {
    private val buffer = mutableListOf<String>()
    private var target: String? = null
    private var receiveListener: ReceiveListener? = null

    /** Connected while the printer this object reached is still there. */
    val status: PrinterStatusInfo
        get() = PrinterStatusInfo(if (target != null && target == attachedTarget()) TRUE else FALSE)

    fun setReceiveEventListener(listener: ReceiveListener?) {
        receiveListener = listener
    }

    fun connect(target: String, timeout: Int) {
        if (this.target != null) throw Epos2Exception(Epos2Exception.ERR_ILLEGAL)
        if (target != attachedTarget()) throw Epos2Exception(Epos2Exception.ERR_CONNECT)
        this.target = target
    }

    fun disconnect() {
        if (target == null) throw Epos2Exception(Epos2Exception.ERR_ILLEGAL)
        target = null
    }

    // One program at a time uses this printer, so a transaction has nothing to hold.
    fun beginTransaction() {}

    fun endTransaction() {}

    fun addTextFont(font: Int) { buffer += "addTextFont:$font" }

    fun addTextSize(width: Int, height: Int) { buffer += "addTextSize:$width,$height" }

    fun addTextAlign(align: Int) { buffer += "addTextAlign:$align" }

    fun addTextStyle(reverse: Int, ul: Int, em: Int, color: Int) { buffer += "addTextStyle:$reverse,$ul,$em,$color" }

    fun addText(data: String) { buffer += "addText:$data" }

    fun addBarcode(data: String, type: Int, hri: Int, font: Int, width: Int, height: Int) {
        // Code 39 holds digits, upper-case letters, space and - . $ / + %.
        if (data.isEmpty() || (type == BARCODE_CODE39 && data.any { it !in CODE39 })) {
            throw Epos2Exception(Epos2Exception.ERR_PARAM)
        }
        buffer += "addBarcode:$data,$type,$hri,$font,$width,$height"
    }

    fun addCut(type: Int) { buffer += "addCut:$type" }

    fun addPulse(drawer: Int, time: Int) { buffer += "addPulse:$drawer,$time" }

    fun sendData(timeout: Int) {
        if (status.connection == FALSE) throw Epos2Exception(Epos2Exception.ERR_DISCONNECT)
        jobs += buffer.toList()
        receiveListener?.onPtrReceive(this, 0, status, null)
    }

    fun clearCommandBuffer() = buffer.clear()

    companion object {
        const val FALSE = 0
        const val TRUE = 1
        const val PARAM_DEFAULT = -2
        const val FONT_A = 0
        const val ALIGN_LEFT = 0
        const val ALIGN_CENTER = 1
        const val BARCODE_CODE39 = 4
        const val HRI_BELOW = 2
        const val CUT_FEED = 1

        private const val CODE39 = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ -.$/+%"

        /** Stand-in only: what each sendData() printed, oldest first. */
        @JvmStatic
        val jobs: MutableList<List<String>> = Collections.synchronizedList(mutableListOf())

        /** Stand-in only: the target of this machine's printer, or null when it has none. */
        @JvmStatic
        fun attachedTarget(): String? = System.getProperty("laundry.printer.target")
    }
}
