package com.calvotro.payment.model

/** The key-injection response under the name that the key loaders use. */
typealias RkiResponse = RKIResponse
