/*
 * Converts persisted acquirer parameters and management events into the payment-processing model
 * types. Enum fields are converted by constant name, not by ordinal; toTransactionRecord quietly
 * turns names it cannot map into null, while the management-plan path logs them. Management events
 * pass through a PaymentDetails instance whose general-purpose fields carry the event values into
 * the private extension that builds the response.
 */
package com.calvotro.payment.data.mapping

import com.calvotro.common.logging.Logger2
import com.calvotro.common.payments.ExchangePolicy
import com.calvotro.common.payments.ManagementPlanActionType
import com.calvotro.common.payments.ManagementPlanData
import com.calvotro.common.payments.ManagementPlanDataType
import com.calvotro.common.payments.MessageItemCondition
import com.calvotro.common.payments.OfflineTxFinancialCapture
import com.calvotro.common.payments.OnlineTxFinancialCapture
import com.calvotro.common.payments.PaymentProcessingConfig
import com.calvotro.common.payments.TerminalManagementActionResponse
import com.calvotro.common.payments.TerminalManagementActionResult
import com.calvotro.common.payments.MessageItem
import com.calvotro.payment.model.AcquirerParamsItem
import com.calvotro.payment.model.CoreAcquirerParams
import com.calvotro.payment.model.ManagementEvent
import com.calvotro.payment.tip.details.PaymentDetails

class TransactionMapper {

    companion object {

        /**
         * Copies every field into a fluent PaymentProcessingConfig. Each enum is looked up with
         * valueOf on the source constant's name inside runCatching, so a source constant with no
         * same-named target, such as a capture mode missing from OnlineTxFinancialCapture, becomes
         * null instead of throwing. A null messageItems list stays null.
         */
        fun toTransactionRecord(db: CoreAcquirerParams): PaymentProcessingConfig {
            return PaymentProcessingConfig()
                    .setIdentification(db.identification)
                    .setTerminalManagerId(db.terminalManagerId)
                    .setVersion(db.version)
                    .setOnlineTxFinancialCapture(db.onlineTxFinancialCapture?.let { kotlin.runCatching { OnlineTxFinancialCapture.valueOf(it.name) }.getOrNull() })
                    .setOnlineTxCompletionExchangePolicy(db.onlineTxCompletionExchangePolicy?.let { kotlin.runCatching { ExchangePolicy.valueOf(it.name) }.getOrNull() })
                    .setOnlineDelay(db.onlineDelay)
                    .setOnlineMaxRetries(db.onlineMaxRetries)
                    .setCompleteFailedOnlineTx(db.completeFailedOnlineTx)
                    .setCompleteDeclinedOnlineTx(db.completeDeclinedOnlineTx)
                    .setOfflineTxFinancialCapture(db.offlineTxFinancialCapture?.let { kotlin.runCatching { OfflineTxFinancialCapture.valueOf(it.name) }.getOrNull() })
                    .setOfflineTxCompletionExchangePolicy(db.offlineTxCompletionExchangePolicy?.let { kotlin.runCatching { ExchangePolicy.valueOf(it.name) }.getOrNull() })
                    .setOfflineDelay(db.offlineDelay)
                    .setOfflineMaxRetries(db.offlineMaxRetries)
                    .setCompleteFailedOfflineTx(db.completeFailedOfflineTx)
                    .setCompleteDeclinedOfflineTx(db.completeDeclinedOfflineTx)
                    .setMessageItems(db.messageItems?.map { toMessageItem(it) })
                    .setProtectedCardData(db.protectedCardData)
                    .setSplitTotals(db.splitTotals)
                    .setTotalsPerCurrency(db.totalsPerCurrency)
        }

        /**
         * The condition uses the same name lookup, so a null or unmatched condition gives the
         * MessageItem a null condition.
         */
        private fun toMessageItem(db: AcquirerParamsItem): MessageItem {
            return MessageItem()
                .setPath(db.path)
                .setCondition(db.condition?.let { kotlin.runCatching { MessageItemCondition.valueOf(it.name) }.getOrNull() })
                .setValue(db.value)
        }

        fun toManagementPlan(db: ManagementEvent): TerminalManagementActionResponse {
            // Field pairing for the staging object: actionType goes into reference, processedTime
            // into timestamp, result into token, additionalInfo into description, and the dataset
            // name, type and version into currency, code and note; toManagementPlan reads them
            // back from those same fields.
            return PaymentDetails().apply {
                db.id
                reference = db.actionType
                timestamp = db.processedTime
                db.processedTime
                token = db.result
                description = db.additionalInfo
                currency = db.datasetName
                code = db.datasetType
                note = db.datasetVersion
            }.toManagementPlan()
        }

        private fun PaymentDetails.toManagementPlan(): TerminalManagementActionResponse {
            return TerminalManagementActionResponse().apply {
                setAction(ManagementPlanData().apply {
                    datasetName = currency
                    datasetVersion = note
                    // Unlike toTransactionRecord, an unknown name here is caught and logged, and
                    // datasetType keeps whatever value ManagementPlanData starts with; a null code
                    // skips the lookup entirely.
                    code?.let {
                        try {
                            datasetType = ManagementPlanDataType.valueOf(it)
                        } catch (e: IllegalArgumentException) {
                            Logger2.logError(this, e, e.localizedMessage)
                        }
                    }
                    reference?.let {
                        try {
                            actionType = ManagementPlanActionType.valueOf(it)
                        } catch (e: IllegalArgumentException) {
                            Logger2.logError(this, e, e.localizedMessage)
                        }
                    }
                })
                // A null processed time leaves createdTime null.
                createdTime = timestamp?.time
                // The result string must match a TerminalManagementActionResult constant name
                // exactly; otherwise the error is logged and result is left unset.
                token?.let {
                    try {
                        result = TerminalManagementActionResult.valueOf(it)
                    } catch (e: IllegalArgumentException) {
                        Logger2.logError(this, e, e.localizedMessage)
                    }
                }
                additionalInfo = description
            }
        }
    }
}
