/*
 * Saves transaction settings through the syncer after converting them to the internal form, and
 * loads them by mapping the fetched entitlement back into TransactionSettings. If fetchEntitlement
 * completes empty, loadSettings completes empty too.
 */
package com.calvotro.payment.card.transaction

import com.calvotro.payment.sdk.converter.PaymentConverter
import com.calvotro.payment.factory.DeviceSyncer
import com.calvotro.payment.factory.EntitlementMaybeService
import com.calvotro.sdk.v3.payments.TransactionSettings

import io.reactivex.Completable
import io.reactivex.Maybe

import javax.inject.Inject

class TransactionSettingsRepository
@Inject
constructor(private val client: DeviceSyncer,
            private val cache: EntitlementMaybeService) {

    fun saveSettings(settings: TransactionSettings): Completable =
        client.execute(PaymentConverter.toInternalSettings(settings))

    fun loadSettings(): Maybe<TransactionSettings> = cache.fetchEntitlement()
            .map { PaymentConverter.toTransactionSettings(it) }
}
