package com.calvotro.payment.model

import com.calvotro.payment.api.TerminalProcessor
import com.calvotro.sdk.v3.payments.CashAdvanceCustomerIdentification

/**
 * What a swipe or chip read needs to offer debit: the debit mode, the terminal parameters, the
 * processor that builds the PIN key load request, whether cash-back may be offered, and the
 * cash-advance customer, whose presence makes debit possible whatever the mode.
 */
data class DebitResult(
    val debitMode: EnablementMode,
    val params: Map<String, String>,
    val processorInfo: TerminalProcessor,
    val cashbackAllowed: Boolean,
    val cashAdvanceCustomer: CashAdvanceCustomerIdentification?
)
