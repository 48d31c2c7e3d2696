// Stand-in for the Epson ePOS2 SDK (not served; a printer is a device): told when a job that sendData sent has
// printed (code 0).
package com.epson.epos2.printer

fun interface ReceiveListener {
    fun onPtrReceive(printer: Printer, code: Int, status: PrinterStatusInfo, printJobId: String?)
}
