package com.calvotro.payment.engine

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Carries the payment flow's events (selections, cancel, authorization complete) to whoever
 * observes at the time they are posted; nothing is replayed.
 */
@Singleton
class EventBus @Inject constructor() {
    private val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) {
        subject.onNext(event)
    }

    fun observe(): Observable<Any> = subject
}
