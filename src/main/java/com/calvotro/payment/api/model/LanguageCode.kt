package com.calvotro.payment.api.model

import com.calvotro.payment.model.CardEvent
import com.calvotro.payment.model.EventType

/**
 * A language that the cardholder can be offered, by its two-letter ISO 639-1 code (the codes of
 * the card's language preference, tag 5F2D, and of the default options).
 */
enum class LanguageCode(val code: String) {
    ENGLISH("en"),
    FRENCH("fr"),
    GERMAN("de"),
    SPANISH("es"),
    NEDERLANDS("nl");

    companion object {
        /** The language with this code, in any case, or null when none has it. */
        @JvmStatic
        fun fromCode(code: String?): LanguageCode? = values().firstOrNull { it.code.equals(code, ignoreCase = true) }
    }
}

/** The language choices shown to the cardholder, first the preferred. */
data class SelectLanguageEvent(val languages: List<LanguageCode>) : CardEvent(EventType.SELECT_LANGUAGE)

/** The language that a selection names: one of the [LanguageCode]s. */
typealias Language = LanguageCode
