/*
 * Loads data into an EasyLink reader through setData and hands back the reader's return code.
 * configure builds a tag string from an amount and the current clock, while the other two methods
 * pass a caller's string straight through as transaction or configuration data. All three follow
 * the same pattern: convert with FileUtils.toBytes, call setData with a ByteArrayOutputStream that
 * collects failed tags, and log only how many bytes came back. They return setData's code, where 0
 * is success, or -1 when anything throws. The class keeps no state beyond the injected
 * EasyLinkSdkManager.
 */
package com.braterix.mpos.sdk

import com.braterix.mpos.utils.FileUtils
import com.braterix.mpos.utils.LogConfig
import com.tortebex.easylink.api.EasyLinkSdkManager
import com.tortebex.easylink.api.ResponseCode
import com.tortebex.easylink.model.DataModel

import java.io.ByteArrayOutputStream
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class TransactionalData(private val easyLink: EasyLinkSdkManager) {

    /**
     * Returns setData's code unchanged, so a caller must treat any non-zero value as failure; -1
     * comes from the catch block, not the reader. isSale picks 00 for the transaction type,
     * otherwise 20.
     */
    fun configure(amount: String, isSale: Boolean): Int {
        val logger = LogConfig.helper
        logger.log(
            "Configuring transaction data with amount",
            "transaction",
            attributes = mapOf("amount" to amount)
        )
        try {
            val amountBytes = ByteArray(6)
            // Right-aligns the converted amount in the six-byte buffer and leaves the leading
            // bytes zero. For example, two bytes land at indexes 4 and 5. If the amount converts
            // to more than six bytes, the destination offset goes negative, arraycopy throws, and
            // the method returns -1.
            System.arraycopy(
                FileUtils.toBytes(amount),
                0,
                amountBytes,
                6 - FileUtils.toBytes(amount).size,
                FileUtils.toBytes(amount).size
            )
            val date = Date(System.currentTimeMillis())
            val dateFormat: DateFormat = SimpleDateFormat("yyyyMMddHHmmss")
            val createdDate = dateFormat.format(date)
            // yyyyMMddHHmmss always yields 14 characters, so indexes 2 to 8 give the two-digit
            // year, month and day, and 8 to 14 give hours, minutes and seconds.
            val timestamp = createdDate.substring(2, 8)
            val time = createdDate.substring(8, 14)
            logger.log(
                "Formatting transaction date and time",
                "transaction",
                attributes = mapOf("date" to timestamp, "time" to time)
            )
            // EMV tags: 9C transaction type, 9A date, 9F21 time, 9F02 amount
            val data = "9C" + "01" + if (isSale) "00" else "20"
            // Each tag is followed by its length in bytes: one for the type, three each for date
            // and time, and six for the amount.
            var tx = data + "9a" + "03" + timestamp
            tx += "9f21" + "03" + time
            tx += "9f02" + "06" + FileUtils.toHex(amountBytes)
            val out = ByteArrayOutputStream()
            val result: Int = easyLink.setData(DataModel.DataType.TRANSACTION_DATA, FileUtils.toBytes(tx), out)
            // Bytes written here list tags the reader did not accept. They are only counted in the
            // log and do not change the returned code.
            val failedTags = out.toByteArray()
            if (failedTags.isNotEmpty()) {
                logger.debug(
                    "Some tags failed during transaction data configuration",
                    "transaction",
                    attributes = mapOf("failed_tags_size" to failedTags.size)
                )
            }
            // Only 0 counts as success. Any other code is logged with ResponseCode's text and
            // returned as is.
            if (result != 0) {
                logger.log(
                    "Failed to configure transaction data",
                    "transaction",
                    attributes = mapOf(
                        "return_code" to result,
                        "response_message" to ResponseCode.getRespCodeMsg(result)
                    )
                )
            } else {
                logger.debug(
                    "Transaction data configured successfully",
                    "transaction"
                )
            }
            out.close()
            return result
        } catch (e: Exception) {
            logger.log(
                "Exception while configuring transaction data",
                "transaction",
                throwable = e,
                attributes = mapOf("amount" to amount)
            )
            return -1
        }
    }

    /**
     * Forwards the EMV response string unchanged as transaction data. Success, failure and the -1
     * on an exception follow the same rules as configure.
     */
    fun configureEmvResponse(emvResponse: String): Int {
        val logger = LogConfig.helper
        logger.log(
            "Configuring EMV response transaction data",
            "emv",
            attributes = mapOf("emv_response_length" to emvResponse.length)
        )
        try {
            val out = ByteArrayOutputStream()
            val resp = FileUtils.toBytes(emvResponse)
            val result: Int = easyLink.setData(DataModel.DataType.TRANSACTION_DATA, resp, out)
            val failedTags = out.toByteArray()
            if (failedTags.isNotEmpty()) {
                logger.debug(
                    "Some tags failed during EMV response configuration",
                    "emv",
                    attributes = mapOf("failed_tags_size" to failedTags.size)
                )
            }
            if (result != 0) {
                logger.log(
                    "Failed to configure EMV response transaction data",
                    "emv",
                    attributes = mapOf(
                        "return_code" to result,
                        "response_message" to ResponseCode.getRespCodeMsg(result)
                    )
                )
            } else {
                logger.debug(
                    "EMV response transaction data configured successfully",
                    "emv"
                )
            }
            out.close()
            return result
        } catch (e: Exception) {
            logger.log(
                "Exception while configuring EMV response transaction data",
                "emv",
                throwable = e
            )
            return -1
        }
    }

    /**
     * Same flow as configureEmvResponse, but it targets CONFIGURATION_DATA, and it logs the whole
     * response string instead of only its length.
     */
    fun configureEmvResponseConfigurationData(emvResponse: String): Int {
        val logger = LogConfig.helper
        logger.log(
            "Configuring EMV response configuration data",
            "emv",
            attributes = mapOf("emv_response" to emvResponse)
        )

        try {
            val out = ByteArrayOutputStream()
            val resp = FileUtils.toBytes(emvResponse)
            val result = easyLink.setData(DataModel.DataType.CONFIGURATION_DATA, resp, out)
            val failedTags = out.toByteArray()
            if (failedTags.isNotEmpty()) {
                logger.debug(
                    "Some tags failed during EMV response configuration data setup",
                    "emv",
                    attributes = mapOf("failed_tags_size" to failedTags.size)
                )
            }

            if (result != 0) {
                logger.log(
                    "Failed to configure EMV response configuration data",
                    "emv",
                    attributes = mapOf(
                        "return_code" to result,
                        "response_message" to ResponseCode.getRespCodeMsg(result)
                    )
                )
            } else {
                logger.debug(
                    "EMV response configuration data configured successfully",
                    "emv"
                )
            }
            out.close()
            return result
        } catch (e: Exception) {
            logger.log(
                "Exception while configuring EMV response configuration data",
                "emv",
                throwable = e
            )
            return -1
        }
    }
}
