/*
 * Sends one fixed hex-encoded configuration block to the card reader through EasyLinkSdkManager,
 * with two entries built from the current encryption defaults. configure assembles the hex string,
 * converts it to bytes and passes it to setData with an output stream that collects any returned
 * bytes. It then logs the outcome and returns the reader's code, or -1 if anything throws.
 */
package com.braterix.mpos.sdk

import com.braterix.mpos.utils.EncryptionDefaults
import com.braterix.mpos.utils.FileUtils
import com.braterix.mpos.utils.LogConfig
import com.tortebex.easylink.api.EasyLinkSdkManager
import com.tortebex.easylink.api.ResponseCode
import com.tortebex.easylink.model.DataModel
import java.io.ByteArrayOutputStream

class ConfigurationData(private val easyLink: EasyLinkSdkManager) {

    /**
     * Appends the default encryption method's byteValue, in its Kotlin string form, after a fixed
     * hex prefix.
     */
    private fun getEncryptionModeString(): String {
        return "020A01${EncryptionDefaults.getDefaultEncryptionMethod().byteValue}"
    }

    private fun getEncryptionTypeString(): String {
        return "020501${EncryptionDefaults.getDefaultEncryptionMode().byteValue}"
    }

    fun configure(): Int {
        val logger = LogConfig.helper
        logger.log("Configuring device with standard configuration", "configuration")
        try {
            // The encryption type and mode entries are spliced into the middle of the fixed block,
            // so changing the defaults changes the bytes sent.
            val encryptionString = "0203010202060102${getEncryptionTypeString()}${getEncryptionModeString()}"
            val configTlvList =
                "02020102020401000214010702170100${encryptionString}021F0135021601010228020500"
            logger.log("Preparing device configuration TLV data", "configuration", attributes = mapOf(
                "tlv_list_length" to configTlvList.length
            ))
            val outputStream = ByteArrayOutputStream()
            val result =
                easyLink.setData(
                    DataModel.DataType.CONFIGURATION_DATA,
                    FileUtils.hexToBytes(configTlvList),
                    outputStream,
                )
            val outputBytes = outputStream.toByteArray()
            // Any bytes written back are only logged as failed tags and do not change the returned
            // code.
            if (outputBytes.isNotEmpty()) {
                logger.logInfo("Some tags failed during device configuration", "configuration", metadata = mapOf(
                    "failed_tags_size" to outputBytes.size
                ))
            }
            // Zero counts as success; any other code is logged with ResponseCode's message and
            // still returned to the caller.
            if (result != 0) {
                logger.log("Failed to configure device", "configuration", attributes = mapOf(
                    "return_code" to result,
                    "response_message" to ResponseCode.getRespCodeMsg(result)
                ))
            } else {
                logger.logInfo("Device configuration completed successfully", "configuration")
            }
            outputStream.close()
            return result
        } catch (e: Exception) {
            LogConfig.helper.log("Exception occurred during device configuration", "configuration", throwable = e)
            return -1
        }
    }
}
