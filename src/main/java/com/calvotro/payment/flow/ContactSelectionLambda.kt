package com.calvotro.payment.flow

import com.calvotro.emv.transaction.response.InterfaceType
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.EventType
import com.calvotro.payment.model.SelectAppEvent
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

/**
 * Only on contact entry do events that wait on the cardholder clear interactionComplete and merge
 * in a fresh monitorCardPresence. Every other event, on any interface, passes through unchanged.
 */
internal class ContactSelectionLambda(private val flow: PaymentFlowProcessor, private val request: SessionContext) : (CardEvent) -> ObservableSource<CardEvent> {
    override operator fun invoke(it: CardEvent): ObservableSource<CardEvent> {
        return if (flow.entryMode == InterfaceType.CONTACT) {
            when (it.type) {
                EventType.SELECT_LANGUAGE, EventType.SELECT_CASHBACK, EventType.SELECT_DCC, EventType.SELECT_EMI, EventType.SELECT_ACCOUNT -> {
                    // Cleared before the merge, so it reads false until monitorCardPresence, subscribed
                    // on the io scheduler, reports again.
                    flow.interactionComplete = false
                    Observable.just<CardEvent>(it)
                            .mergeWith(flow.monitorCardPresence(request).subscribeOn(Schedulers.io()))
                }
                EventType.SELECT_APP -> {
                    // App selection gets this treatment only when the user must choose. Automatic
                    // selection passes straight through.
                    if ((it as SelectAppEvent).requiresUserSelection()) {
                        flow.interactionComplete = false
                        Observable.just<CardEvent>(it)
                                .mergeWith(flow.monitorCardPresence(request).subscribeOn(Schedulers.io()))
                    } else {
                        Observable.just<CardEvent>(it)
                    }
                }
                else -> Observable.just<CardEvent>(it)
            }
        } else {
            Observable.just<CardEvent>(it)
        }
    }
}
