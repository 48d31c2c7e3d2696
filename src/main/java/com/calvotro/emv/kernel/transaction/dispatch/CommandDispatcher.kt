package com.calvotro.emv.kernel.transaction.dispatch

import com.calvotro.payment.api.session.DataSource
import com.calvotro.payment.api.session.SessionContext
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.rx2.rxSingle

/**
 * Sends encoded commands over a session's link: the session's encryptPayload carries the bytes to
 * the reader and returns its reply. A command still waiting when its session is cleared (or the
 * card emulation is reset) ends without a response, and its coroutine is cancelled.
 */
object CommandDispatcher {

    // A null entry ends the commands of every session.
    private val cleared = PublishSubject.create<Any>().toSerialized()

    @JvmStatic
    fun send(session: SessionContext, request: ByteArray): Observable<CommandResponse> =
        rxSingle { CommandResponse(session.encryptPayload(request)) }
            .toObservable()
            .takeUntil(cleared.filter { it === session || it === ALL })

    @JvmStatic
    fun clearSession(session: SessionContext): Completable =
        Completable.fromAction { cleared.onNext(session) }

    /**
     * An emulated card answers for every session, so resetting it ends every command in flight.
     */
    @JvmStatic
    fun resetEmulation(handler: DataSource) {
        cleared.onNext(ALL)
    }

    private val ALL = Any()
}
