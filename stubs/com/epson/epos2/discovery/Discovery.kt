// Stand-in for the Epson ePOS2 SDK's discovery (not served; a printer is a device). This machine has one
// printer, at the target that the system property laundry.printer.target names (e.g. "TCP:127.0.0.1"); with it
// unset there is none. start() reports that printer to the listener at once.
package com.epson.epos2.discovery

import android.content.Context
import com.epson.epos2.printer.Printer

object Discovery {
    const val TYPE_ALL = 0
    const val TYPE_PRINTER = 1

    @JvmStatic
    fun start(context: Context, filterOption: FilterOption, listener: DiscoveryListener) {
        val target = Printer.attachedTarget() ?: return
        if (filterOption.deviceType == TYPE_ALL || filterOption.deviceType == TYPE_PRINTER) {
            listener.onDiscovery(DeviceInfo(TYPE_PRINTER, target, "Receipt printer"))
        }
    }

    // The search ends with start(): nothing is left running.
    @JvmStatic
    fun stop() {
    }
}
