/*
 * Sets the secure board time on a reader and records when this was done. It runs checkAvailable,
 * then the time transactions, then the manager's disconnect synchronizer, and only after all of
 * them succeed saves the current date under the reader's Bluetooth identifier. The Boolean input
 * is ignored, so the step runs for any value.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.payment.api.error.DeviceConnectionException
import com.calvotro.sdk.gosdk.cs.model.ReaderInfo
import com.calvotro.sdk.gosdk.cs.usecase.SaveSBLastUpdatedTime

import io.reactivex.Completable
import io.reactivex.CompletableSource

import kotlinx.coroutines.rx2.rxCompletable

import timber.log.Timber

import java.util.Date

internal class SetSBTimeStep(
    private val readerInfo: ReaderInfo,
    private val manager: CSCloverReaderManagerImpl
) : (Boolean) -> CompletableSource {
    override operator fun invoke(it: Boolean): CompletableSource {
        Timber.d("setSBTime with $readerInfo")
        // concatWith starts disconnect only after the time step completes, so the two never
        // overlap.
        return manager.connect.checkAvailable()
            .flatMapCompletable { manager.setSecureBoardTime.observeTransactions() }
            .concatWith(manager.disconnect.toCompletable())
            .andThen(rxCompletable {
                // Date() is taken when the save runs, after disconnect, not when the step was
                // built.
                manager.saveSBLastUpdatedTime.execute(
                    SaveSBLastUpdatedTime.Params(
                        readerInfo.bluetoothIdentifier,
                        Date()
                    )
                )
            })
            .doOnComplete { Timber.d("successfully updated secure board time") }
            .doOnError {
                Timber.e(it, "unable to set secure board time.")
            }
            .onErrorResumeNext {
                // A failed connect skips the extra disconnect; every error is then completed, so
                // this step never fails its caller.
                if (it is DeviceConnectionException) {
                    Completable.error(it)
                } else {
                    // make sure disconnect happens before the error is passed on.
                    manager.disconnect.toCompletable().andThen(Completable.error(it))
                }
            }
            .onErrorComplete()
    }

}
