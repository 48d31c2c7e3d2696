package com.calvotro.payment.model

import com.calvotro.core.policy.PaymentPolicy
import com.calvotro.payment.api.PaymentGateway
import com.calvotro.payment.api.TerminalProcessor

/**
 * The rules built from the terminal params: the core payment policy, the transaction policy chosen
 * by the operation mode, and the terminal's security configuration.
 */
class PaymentRules(
    paymentPolicy: PaymentPolicy,
    transactionPolicy: PaymentGateway,
    terminalProcessor: TerminalProcessor,
) : RegionalProcessor {
    override val coreConfig: PaymentPolicy = paymentPolicy
    override val processorSettings: PaymentGateway = transactionPolicy
    override val processorStatus: TerminalProcessor = terminalProcessor
}
