/*
 * Interface that exposes three read-only properties: a PaymentPolicy, a PaymentGateway and a
 * TerminalProcessor.
 */
package com.calvotro.payment.model

import com.calvotro.core.policy.PaymentPolicy
import com.calvotro.payment.api.PaymentGateway
import com.calvotro.payment.api.TerminalProcessor

interface RegionalProcessor {
    val coreConfig: PaymentPolicy

    val processorSettings: PaymentGateway

    val processorStatus: TerminalProcessor
}
