// Stand-in for the Epson ePOS2 SDK (not served; a printer is a device): a device that Discovery found.
package com.epson.epos2.discovery

class DeviceInfo(val deviceType: Int, val target: String?, val deviceName: String?)
