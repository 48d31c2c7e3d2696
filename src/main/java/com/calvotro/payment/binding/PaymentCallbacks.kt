package com.calvotro.payment.binding

import com.calvotro.sdk.v3.payment.client.service.TransactionService

// Payment Service Bindings
interface PaymentCallbacks : TransactionService
