// Stand-in for the Epson ePOS2 SDK (not served; a printer is a device): the printer's state as getStatus() reads it.
package com.epson.epos2.printer

class PrinterStatusInfo(val connection: Int)
