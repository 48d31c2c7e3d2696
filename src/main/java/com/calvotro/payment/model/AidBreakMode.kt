/*
 * Enum of three AID break modes: always, never, or on multiple AIDs.
 */
package com.calvotro.payment.model

enum class AidBreakMode {
    ALWAYS_BREAK, NEVER_BREAK, BREAK_ON_MULTIPLE_AIDS
}
