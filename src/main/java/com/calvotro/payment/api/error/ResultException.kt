/*
 * Open base that takes its message from the CardStatusCode and keeps the code as result for
 * handlers.
 */
package com.calvotro.payment.api.error

import com.calvotro.payment.model.CardStatusCode

open class ResultException(val result: CardStatusCode) : Exception(result.message)
