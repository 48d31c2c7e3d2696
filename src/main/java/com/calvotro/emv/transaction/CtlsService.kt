/*
 * Declares the contactless transaction steps as RxJava calls, each taking the SessionContext of
 * the session it acts on. Steps that only finish return Completable; the rest emit a single value,
 * most often a TransactionResult2.
 */
package com.calvotro.emv.transaction

import com.calvotro.core.tlv.Tlv
import com.calvotro.emv.transaction.response.ApplicationTemplate
import com.calvotro.emv.transaction.response.EcIndicator
import com.calvotro.emv.transaction.response.TransactionResult2
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.card.transaction.PaymentService
import io.reactivex.Completable
import io.reactivex.Single

interface CtlsService {
  fun abort(context: SessionContext): Completable
  fun setData(
      context: SessionContext,
      tlv: Tlv?
  ): Completable
  fun startTransaction(
      context: SessionContext,
      transactionType: Int,
      tlv: Tlv?
  ): Single<TransactionResult2>
  /**
   * Takes the same inputs as startTransaction, plus a list of application templates and zero or
   * more EcIndicator overrides.
   */
  fun startTransactionWithAids(
      context: SessionContext,
      transactionType: Int,
      aids: List<ApplicationTemplate>,
      tlv: Tlv?,
      vararg overrides: EcIndicator
  ): Single<TransactionResult2>

  /**
   * This overload takes a nullable ARC and a flag and emits a TransactionResult2; the one-argument
   * overload below emits a Tlv instead.
   */
  fun processTransaction(
      context: SessionContext,
      arc: AuthResponseCode?,
      advanceFlow: Boolean
  ): Single<TransactionResult2>
  /**
   * The PIN outcome may be null here.
   */
  fun processPin(context: SessionContext, result: PinProcessResult?): Single<TransactionResult2>
  fun processOutcome(
      context: SessionContext,
      request: CtlsSelectRequest?
  ): Single<TransactionResult2>
  fun processOptions(
      context: SessionContext,
      options: PaymentService.Options
  ): Single<TransactionResult2>
  /**
   * Takes the AIDs as Int values and emits a Tlv, not a TransactionResult2.
   */
  fun selectAids(context: SessionContext, aids: Array<Int>): Single<Tlv>
  fun readCard(context: SessionContext): Single<TransactionResult2>
  fun clearSession(context: SessionContext): Completable
  /** Whether a card is present. */
  fun getStatus(context: SessionContext): Single<Boolean>
  /** Completes when the card is removed. */
  fun reportRemoveCard(context: SessionContext): Completable
  /** The card data read so far. */
  fun processTransaction(context: SessionContext): Single<Tlv>
  /**
   * Reset, readiness check and shutdown each take only the session context.
   */
  fun resetTerminal(context: SessionContext): Completable
  fun isReady(context: SessionContext): Single<Boolean>
  fun shutdown(context: SessionContext): Completable
}
