// Stand-in for the Epson ePOS2 SDK (not served; a printer is a device): told of each device Discovery finds.
package com.epson.epos2.discovery

fun interface DiscoveryListener {
    fun onDiscovery(deviceInfo: DeviceInfo)
}
