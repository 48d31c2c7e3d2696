/*
 * A ResultException, so the status supplies the message, plus which SecEntryType component failed.
 */
package com.calvotro.payment.api.error

import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.SecEntryType

class ComponentFailureException(
    val component: SecEntryType,
    status: CardStatusCode
) : ResultException(status)
