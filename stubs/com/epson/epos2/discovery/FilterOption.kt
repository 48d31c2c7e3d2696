// Stand-in for the Epson ePOS2 SDK (not served; a printer is a device): what Discovery looks for.
package com.epson.epos2.discovery

class FilterOption {
    var deviceType: Int = Discovery.TYPE_ALL
    var epsonFilter: Int = 0
}
