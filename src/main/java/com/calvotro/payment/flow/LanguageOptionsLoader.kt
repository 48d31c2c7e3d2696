/*
 * Shows a language prompt built from card data and waits for the cardholder's choice. invoke
 * merges two streams. One emits a single SelectLanguageEvent. The other watches the flow's event
 * bus for the first LanguageSelectedEvent, drops it and completes, or fails with the x99_TIMEOUT
 * ProcessingException after 30 seconds. The merged stream therefore completes only once a
 * selection arrives.
 */
package com.calvotro.payment.flow

import com.calvotro.core.tlv.Tlv
import com.calvotro.payment.api.error.ProcessingException
import com.calvotro.payment.model.CardStatusCode
import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.api.model.SelectLanguageEvent
import com.calvotro.payment.api.model.LanguageCode
import com.calvotro.payment.tip.settings.language.LanguageOption
import com.calvotro.terminal.checkout.events.LanguageSelectedEvent
import io.reactivex.Maybe
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

internal class LanguageOptionsLoader(private val flow: PaymentFlowProcessor) :
    Function1<Tlv, Observable<CardEvent>> {

    override fun invoke(cardData: Tlv): Observable<CardEvent> {

        // This stream comes first in the merge, so the bus is subscribed before the prompt is
        // emitted and an immediate selection is not lost.
        val ignoreElements = flow.eventBus.observe()
            .ofType(LanguageSelectedEvent::class.java)
            .take(1)
            .timeout(
                30, TimeUnit.SECONDS,
                Observable.error(
                    ProcessingException(
                        CardStatusCode.x99_TIMEOUT.code,
                        CardStatusCode.x99_TIMEOUT.message
                    )
                )
            )
            .ignoreElements()
            .toObservable<CardEvent>()

        return Observable.merge(
            ignoreElements,
            Maybe.fromCallable<CardEvent> { buildLanguageOptions(cardData) }
                .toObservable()
        )
    }

    companion object {
        private fun buildLanguageOptions(cardData: Tlv): SelectLanguageEvent {
            // Language preference tag (5F2D) of the card
            val languagesString = cardData.findByTag(0x5F2D)

            // A missing 5F2D tag leaves this null, which takes the same default path as an empty
            // parse.
            val cardLanguages = languagesString?.let { LanguageOption.parseLanguages(it.value) }

            // The card's first preferred language wins; otherwise all default options are offered
            if (!cardLanguages.isNullOrEmpty()) {
                // The !! throws when fromCode does not know the card's code.
                return SelectLanguageEvent(listOf(LanguageCode.fromCode(cardLanguages[0].code)!!))
            }

            val allLanguages: MutableList<LanguageCode> = ArrayList()
            for (option in LanguageOption.defaultOptions()!!) {
                allLanguages.add(LanguageCode.fromCode(option.code)!!)
            }
            return SelectLanguageEvent(allLanguages)
        }
    }
}
