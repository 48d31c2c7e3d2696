/*
 * Turns a connection check into an RxJava Single that emits true or fails with
 * DeviceConnectionException.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.error.DeviceConnectionException
import com.calvotro.payment.api.session.SessionLifecycle
import io.reactivex.Single
import kotlinx.coroutines.runBlocking
import java.io.IOException
import javax.inject.Inject

class AvailabilityChecker @Inject constructor(val repository: SessionLifecycle) {
    /**
     * runBlocking blocks the subscribing thread until checkConnection returns; the exception
     * thrown on false passes through the catch unchanged unless it is an IOException.
     */
    fun checkAvailable() = Single.fromCallable {
        runBlocking {
            try {
                if (!repository.checkConnection())
                    throw DeviceConnectionException()
                return@runBlocking true
            } catch (e: Exception) {
                // I/O failures are reported as a connection error.
                when (e) {
                    is IOException -> throw DeviceConnectionException()
                    else -> throw e
                }
            }
        }
    }
}
