package com.calvotro.payment.api.model

/**
 * The cardholder's confirmation of an installment plan, as the flow is handed it.
 */
class ConfirmParam
