package com.calvotro.payment.factory

import com.calvotro.core.card.TransactionSettings2
import com.calvotro.payment.model2.PaymentGateway
import io.reactivex.Maybe
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

/**
 * Retrieves transaction settings from the PaymentGateway and exposes the
 * result as a Reactive Maybe.
 *
 * @property entitlementSource Payment gateway for fetching transaction settings
 */
class EntitlementMaybeService @Inject constructor(
    private val entitlementSource: PaymentGateway
) {

    fun fetchEntitlement(): Maybe<TransactionSettings2> {
        return Maybe.fromCallable { fetchBlocking() }
    }

    private fun fetchBlocking(): TransactionSettings2? {
        return runBlocking {
            entitlementSource.initialize()
        }
    }
}
