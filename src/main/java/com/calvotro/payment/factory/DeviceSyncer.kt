/*
 * Runs a merchant fetch and then a gateway submit of the given settings as an Rx Completable, only
 * once subscribed; the fetch result is discarded.
 */
package com.calvotro.payment.factory

import com.calvotro.core.card.TransactionSettings2
import com.calvotro.payment.model2.PaymentGateway
import com.calvotro.payment.model2.TaxService
import io.reactivex.Completable
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

class DeviceSyncer @Inject constructor(private val store: PaymentGateway, private val merchants: TaxService) {

    fun execute(syncRequest: TransactionSettings2): Completable = Completable.fromCallable {
            // runBlocking holds the subscribing thread until both calls finish; if either throws,
            // the Completable errors.
            runBlocking {
                merchants.fetchMerchant("")
                store.submitRequest(syncRequest)

            }

    }

}
