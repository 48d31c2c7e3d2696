/*
 * Runs device configuration work through Rx chains that first call connector.checkAvailable(),
 * then do their task, then run disconnector.toCompletable(). A DeviceConnectionException passes
 * through as is, while any other error first runs the disconnect step and then re-emits the error.
 * Every subscription joins one shared CompositeDisposable. So createDisposables() must run before
 * the service methods, and disposeStreams() cancels them all.
 */
package com.calvotro.payment.binding.impl

import com.calvotro.common.logging.Logger2
import com.calvotro.payment.api.error.DeviceConnectionException
import com.calvotro.payment.api.error.ErrorCodeException
import com.calvotro.payment.factory.AvailabilityChecker
import com.calvotro.payment.factory.CardEntitlementService
import com.calvotro.payment.factory.ChargeUseCase
import com.calvotro.payment.factory.PaymentChecker
import com.calvotro.payment.factory.RefreshSynchronizer
import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.binding.PaymentBinding
import com.calvotro.payment.sdk.converter.PaymentConverter
import com.calvotro.sdk.v3.payment.client.listener.ConfigListener
import com.calvotro.sdk.v3.payment.client.listener.ConfigurationHandle
import com.calvotro.sdk.v3.payment.client.handler.DisposableHandler
import com.calvotro.sdk.v3.payment.client.model.CardErrorCode
import com.calvotro.sdk.v3.payment.client.model.ErrorCode
import com.calvotro.sdk.v3.payment.client.model.ErrorSeverity
import com.calvotro.sdk.v3.payment.client.model.ScanError
import com.calvotro.sdk.v3.payment.client.model.Severity
import com.calvotro.sdk.v3.payment.client.service.ConfigurationService
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import timber.log.Timber

/**
 * Binder implementation of [ConfigurationService].
 */
class UsConfigurationBinder @Inject
constructor(
    private val connector: AvailabilityChecker,
    private val disconnector: RefreshSynchronizer,
    private val configurer: PaymentChecker,
    private val keyInjection: ChargeUseCase,
    private val keyLoader: CardEntitlementService
) :
    ConfigurationService.ConfigurationServiceStub(), PaymentBinding {

    // It holds every subscription this binder starts; reading it before createDisposables() throws
    // UninitializedPropertyAccessException.
    private lateinit var disposables: CompositeDisposable

    /**
     * Gets the list of [ConnectionInfo] configurations and delivers them to [handle].
     */
    override fun getConfiguration(handle: ConfigurationHandle): DisposableHandler {
        val disposable = connector.checkAvailable()
            .flatMapObservable {
                // The disconnect Completable is appended here, so it runs only after the
                // entitlement stream completes without error.
                keyLoader.observeEntitlements()
                    .concatWith(disconnector.toCompletable())
            }
            .onErrorResumeNext { throwable: Throwable ->
                when (throwable) {
                    is DeviceConnectionException ->
                        Observable.error(throwable)
                    else ->
                        disconnector.toCompletable()
                            .andThen(Observable.error<ConnectionInfo>(throwable))
                }
            }
            .toList()
            .subscribe(
                { t -> handle.onSuccess(t.map { PaymentConverter.toRecord(it) }) },
                { t: Throwable ->
                    val errorCode = when (t) {
                        is DeviceConnectionException ->
                            ErrorCode.ERROR_SECURE_BOARD_CONN_FAILED
                        else ->
                            ErrorCode.ERROR_GENERAL
                    }
                    // Only two codes are produced: ERROR_SECURE_BOARD_CONN_FAILED for a
                    // DeviceConnectionException and ERROR_GENERAL for anything else, with the
                    // throwable's message as display text.
                    handle.onFailed(
                        PaymentConverter.toDisplayMessage(t.message, Severity.ERROR)
                            .withCode(errorCode)
                    )
                })

        // The same disposable is tracked here and handed back, so either disposeStreams() or
        // disposing the returned handle cancels the chain.
        disposables.add(disposable)
        return SubscriptionHandle(disposable)
    }

    override fun registerConfigListener(listener: ConfigListener) {

        // This follows the same connect, work, disconnect shape as getConfiguration, but the work
        // is keyInjection.charge() and the listener receives no data on success.
        val disposable = connector.checkAvailable()
            .flatMapCompletable { keyInjection.charge() }
            .concatWith(disconnector.toCompletable())
            .onErrorResumeNext { throwable: Throwable ->
                Logger2.logException(javaClass, throwable, "Error happened while configureRKI ")

                // Every error is logged before reaching this branch; errors other than connection
                // errors also attempt a disconnect before reaching the subscriber.
                when (throwable) {
                    is DeviceConnectionException ->
                        Completable.error(throwable)
                    else ->
                        disconnector.toCompletable()
                            .andThen(Completable.error(throwable))
                }
            }
            .subscribe(
                { this.notifySuccess(listener) },
                { throwable: Throwable ->

                    var errCause: CardErrorCode

                    // Branches are tested top to bottom, so a throwable of both kinds maps to
                    // ERROR_SECURE_BOARD_CONN_FAILED; anything else becomes ERROR_NOT_DEFINED.
                    when (throwable) {
                        is DeviceConnectionException ->
                            errCause = CardErrorCode.ERROR_SECURE_BOARD_CONN_FAILED
                        is ErrorCodeException ->
                            errCause = CardErrorCode.RKI_EXCEPTION
                        else ->
                            errCause = CardErrorCode.ERROR_NOT_DEFINED
                    }

                    listener.onFailed(
                        ScanError().setMessage(throwable.message)
                            .setSeverity(ErrorSeverity.FATAL)
                            .setErrorCode(errCause)
                    )
                })

        // Nothing is returned, so only disposeStreams() can cancel this chain.
        disposables.add(disposable)
    }

    // This blocks the calling thread until the chain ends and returns the Boolean from
    // configurer.checkPayment(); any Exception, including errors rethrown by blockingGet, yields
    // false.
    override fun isAvailable() = try {

        val singleResult = connector.checkAvailable()
            .flatMap {
                Timber.d("Calling checkForRKI.execute()")
                configurer.checkPayment()
            }
            .flatMap {
                Timber.d("Calling disconnect.execute().andThen(Single.just(it))")
                // The disconnect runs after the check, and the check's value passes on unchanged,
                // e.g. true stays true once the disconnect completes.
                disconnector.toCompletable().andThen(Single.just(it))
            }
            .onErrorResumeNext { throwable: Throwable ->
                when (throwable) {
                    is DeviceConnectionException ->
                        Single.error(throwable)
                    else ->
                        disconnector.toCompletable().andThen(Single.error<Boolean>(throwable))
                }
            }
            .doOnSubscribe { disposable ->
                disposables.add(disposable)
            }.blockingGet()
        singleResult
    } catch (ex: Exception) {
        Timber.d("Exception in USConfigurationServiceBinder: $ex")
        // A failed connection and a failed disconnect both end here as false, so callers cannot
        // tell failure from an unavailable result.
        false
    }

    // Calling this again replaces the composite, so earlier subscriptions are no longer reached by
    // disposeStreams().
    fun createDisposables() {
        disposables = CompositeDisposable()
    }

    fun disposeStreams() {
        Logger2.log(javaClass, "Disposing the stream")
        // clear() disposes every tracked subscription but keeps the composite usable, so later
        // calls can still add to it.
        disposables.clear()
    }

    private fun notifySuccess(listener: ConfigListener) {
        listener.onSuccess()
    }

}
