/*
 * Fetches the device's certificate list through the SDK handle held by an RkiManager. It returns
 * the text the SDK writes into a buffer, or null on a nonzero return code or any exception.
 */
package com.braterix.mpos.rki

import com.braterix.mpos.utils.LogConfig

class CertListAction(private val manager: RkiManager) {
    fun execute(): String? {
        return try {
            val sb = StringBuffer()
            val sdk = manager.getEasyLink()
            val retCode = sdk.rkiGetCertList(sb, manager)

            if (retCode == 0) {
                val result = sb.toString()
                // cert_count is a line count, so an empty result still reports one line.
                LogConfig.helper.logDebug("Retrieved certificate list", "device", mapOf(
                    "cert_count" to result.lineSequence().count()
                ))
                result
            } else {
                LogConfig.helper.log("Failed to retrieve certificate list", "device", attributes = mapOf(
                    "return_code" to retCode
                ))
                null
            }
        } catch (e: Exception) {
            LogConfig.helper.log("Exception retrieving certificate list", "device", e)
            null
        }
    }
}
