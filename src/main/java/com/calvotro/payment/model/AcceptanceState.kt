/*
 * Enum with two acceptance states, ACCEPTED and ACTIVITY_LAUNCH, carrying no data.
 */
package com.calvotro.payment.model

enum class AcceptanceState {
    ACCEPTED,
    ACTIVITY_LAUNCH;
}
