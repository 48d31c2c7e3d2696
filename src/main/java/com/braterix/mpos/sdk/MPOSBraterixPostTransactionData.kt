/*
 * Runs one card payment from card read to server result. It starts a transaction on the terminal,
 * then reads the input method, KSN, CVM and encrypted card data. It builds a TransactionData and
 * posts it to the server, hands the server reply to handleServerEMVResponse, and reports the
 * outcome through transactionCallback. Each exit path calls finishTransaction before telling the
 * callback. The local variables declared at the top are filled in along the way and read in the
 * finally block, which writes a certification log for chip and contactless reads.
 */
package com.braterix.mpos.sdk

import com.braterix.mpos.models.CardReadMethod
import com.braterix.mpos.models.SplitTransfer
import com.braterix.mpos.models.TransactionData
import com.braterix.mpos.models.TransactionResult
import com.braterix.mpos.models.TransactionType
import com.braterix.mpos.server.ServerApi
import com.braterix.mpos.utils.LogConfig
import com.tortebex.easylink.api.ResponseCode

// #region 1. Post Transaction Data
/**
 * Post Transaction Data to [ServerApi]
 * Get Card information
 * and pass to [TransactionData] and post to server
 *
 * @param transactionCallback [MPOSTransactionCallback]
 * @param  tags tags
 * */
suspend fun MPOSBraterix.postTransactionData(
    transactionCallback: MPOSTransactionCallback,
    amount: Long,
    transactionType: TransactionType,
    splitTransfers: List<SplitTransfer>?,
    tags: Map<String, String>?,
    trans: TransactionalData,
    configureEMVResponseCallback: MPOSEMVProcessingCallback
) {
    // Track details for CAPK logging
    var inputType: CardReadMethod? = null
    // These three values exist only for the certification log in finally. They start as a failure
    // with no reason and no ID, so an early return is logged that way.
    var wasSuccess = false
    var failureReason: String? = null
    var transactionID: String? = null
    
    try {
        transactionCallback.onProcessing("Insert, swipe or tap")

        LogConfig.helper.logInfo("Waiting for card input", "transaction")

        // Zero means the terminal accepted the start; any other code becomes the error text
        // through ResponseCode.getRespCodeMsg. inputType is still null here, so finally writes no
        // certification log on this path.
        val transactionLevel = easyLink.startTransaction()
        if (transactionLevel != 0) {
            finishTransaction()
            val errorMsg = "Failed to initiate transaction with the terminal ${ResponseCode.getRespCodeMsg(transactionLevel)} (Error Code: $transactionLevel)"
            LogConfig.helper.logError(errorMsg, "transaction", null, mapOf("return_code" to transactionLevel))
            transactionCallback.onError(errorMsg)
            return
        }

        transactionCallback.onProcessing("Reading card")
        
        LogConfig.helper.logInfo("Reading card details", "transaction")
        
        // Assigned to the outer variable at once, so finally still sees the read method if any
        // later step throws.
        inputType = emvDetails.getInputType()
        val ksn = emvDetails.getKSN()
        
        // The else branch covers null and any other method; it only changes the message, and
        // processing goes on.
        when (inputType) {
            CardReadMethod.CARD_SWIPE -> transactionCallback.onProcessing("Card swiped - reading magnetic stripe")
            CardReadMethod.CARD_CHIP -> transactionCallback.onProcessing("Card inserted - reading chip")
            CardReadMethod.CARD_CONTACTLESS -> transactionCallback.onProcessing("Card tapped - reading contactless")
            else -> transactionCallback.onProcessing("Unexpected read method: $inputType")
        }
        
        LogConfig.helper.logInfo("Card read method detected", "transaction", mapOf("card_read_method" to inputType))
        
        val cvm = emvDetails.getCVM()

        // An empty KSN means the terminal has no injected key
        if (ksn.isEmpty()) {
            LogConfig.helper.logError("Failed to initiate transaction with the terminal, remote key is not injected", "transaction")
            finishTransaction()
            transactionCallback.onError("Failed to initiate transaction with the terminal, remote key is not injected")
            return
        }

        // A null result means the card data could not be read. This path is recorded as
        // CARD_READ_ERROR for the certification log.
        val encryptedCardDetails = emvDetails.getEncryptedCardData(inputType, ksn, cvm)
        if (encryptedCardDetails == null) {
            LogConfig.helper.logError("Failed to read card details", "transaction")
            finishTransaction()
            wasSuccess = false
            failureReason = "CARD_READ_ERROR"
            transactionCallback.onError("Exception occurred: Null emv details")
            return
        }
        
        LogConfig.helper.logInfo("Card details obtained", "transaction", mapOf("card_read_method" to inputType))

        // merchantDataInternal and serialNumber come from the MPOSBraterix receiver. The amount is
        // passed on unchanged.
        val clientData = TransactionData.build(
            merchantDataInternal, amount, inputType, serialNumber, transactionType, encryptedCardDetails, splitTransfers, tags
        )
        
        transactionCallback.onProcessing("Processing transaction")
        
        LogConfig.helper.logDebug("Invoking remote transaction processing", "server",
            mapOf("transaction_type" to transactionType, "card_read_method" to inputType))

        // This inner try keeps server-stage exceptions, recorded as NETWORK_ERROR, apart from
        // terminal and build exceptions, which the outer catch records as PROCESSING_ERROR.
        try {
            val output = ServerApi.instance.postTransaction(clientData, merchantDataInternal.env, merchantDataInternal.userId, merchantDataInternal.password)

            output?.let {
                LogConfig.helper.logDebug("Server transaction response received", "server",
                    mapOf("transaction_id" to (it.id ?: "unknown"), "state" to (it.state ?: "unknown")))
                
                // Handle EMV response for all payment methods
                handleServerEMVResponse(inputType, it, trans, configureEMVResponseCallback)
                
                // The terminal transaction is closed only after handleServerEMVResponse has passed
                // the server reply to trans. The state check below affects only what is reported.
                finishTransaction()

                // Only the exact state "SUCCEEDED" counts as success. Any other value, null
                // included, takes the failure branch, with failureCode as the reason.
                if (it.state == "SUCCEEDED") {
                    val clientOutput: TransactionResult = clientResponseFromServerResponse(it)!!
                    
                    LogConfig.helper.logTransaction("Transaction successful", transactionType, amount, inputType, it.id, true)

                    wasSuccess = true
                    // Track transaction ID for CAPK logging
                    transactionID = it.id

                    transactionCallback.onSuccess(clientOutput)
                } else {
                    // A failure with no message from the server still gives the callback a
                    // non-null text.
                    val failureMessage = it.failureMessage ?: "Unknown Error"
                    
                    LogConfig.helper.logTransaction("Transaction failed: $failureMessage", transactionType, amount,
                        inputType, it.id, false, it.failureCode)

                    wasSuccess = false
                    failureReason = it.failureCode
                    transactionID = it.id

                    transactionCallback.onError(failureMessage)
                }
            } ?: run {
                // With no response object there is no EMV data to hand back, so only the
                // transaction is finished.
                LogConfig.helper.logError("Null response from server", "server")

                finishTransaction()
                wasSuccess = false
                failureReason = "SERVER_NULL_RESPONSE"
                transactionCallback.onError("Server returned null response")
            }
        } catch (e: Exception) {
            LogConfig.helper.logError("Exception during server transaction", "server", e,
                mapOf("transaction_type" to transactionType, "card_read_method" to inputType))
            // No server reply is available here, so the terminal is given this fixed EMV response
            // before the transaction is finished.
            trans.configureEmvResponse("03080000000000000002")
            finishTransaction()
            wasSuccess = false
            failureReason = "NETWORK_ERROR"
            transactionCallback.onError("Exception occurred with server: ${e.message}")
        }
    } catch (e: Exception) {
        // Catches exceptions from starting the transaction, reading the card or building
        // TransactionData.
        LogConfig.helper.logError("Exception during transaction processing", "transaction", e)

        finishTransaction()
        wasSuccess = false
        failureReason = "PROCESSING_ERROR"
        transactionCallback.onError("Exception occurred: ${e.message}")
    } finally {
        // Log CAPK certification file information for EMV transactions
        if (inputType == CardReadMethod.CARD_CHIP || inputType == CardReadMethod.CARD_CONTACTLESS) {
            // Runs after every return and catch above. Its own exceptions are logged as warnings
            // so they never escape after the callback has already been given the outcome.
            try {
                emvDetails.logEMVCertificationData(wasSuccess, failureReason, transactionID)
            } catch (e: Exception) {
                LogConfig.helper.logWarning("Failed to log CAPK certification data", "emv", e)
            }
        }
    }
}
// #endregion
