/*
 * For each emitted session, fetches the device's terminal parameters inside a coroutine, resolves
 * their regional processor and wraps both with the amount in a CashBackParam for the payment
 * operations.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.session.PaymentOperations
import com.calvotro.payment.api.session.SessionLifecycle
import com.calvotro.payment.model.BleDeviceInfo
import com.calvotro.payment.model.CashBackParam
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.model2.SecureTimeApi
import io.reactivex.Completable
import javax.inject.Inject
import kotlinx.coroutines.rx2.rxSingle

/**
 * Applies the cash-back amount the cardholder chose, with the device's terminal parameters and
 * their regional processor.
 */
class TimedTransactionSource @Inject constructor(
    private val operations: PaymentOperations,
    private val lifecycle: SessionLifecycle,
    private val paramResolver: ParamResolver,
    private val kernelSource: SecureTimeApi
) {
    fun applyCashback(cashbackAmount: Long): Completable = lifecycle.sessions().flatMapCompletable { session ->
        rxSingle {
            // The header must be a BleDeviceInfo or the cast throws. The device id used is the
            // reader's serial number.
            val params = kernelSource.fetchKernelConfig((session.header as BleDeviceInfo).deviceId).terminalParams
            // The amount is passed on as given, with no check for zero or negative values. The
            // param is sent with the session only after the fetch succeeds.
            CashBackParam(cashbackAmount, params, paramResolver.resolveRegionalProcessor(params))
        }.flatMapCompletable { operations.voidPayment(session, it) }
    }
}
