// Stand-in for the Epson ePOS2 SDK's error (the SDK is not served; a printer is a device): the error a call to
// the printer stand-in throws, with its status.
package com.epson.epos2

class Epos2Exception(val errorStatus: Int) : Exception("ePOS2 error status $errorStatus") {
    companion object {
        const val ERR_PARAM = 1
        const val ERR_CONNECT = 2
        const val ERR_ILLEGAL = 3
        const val ERR_DISCONNECT = 4
    }
}
