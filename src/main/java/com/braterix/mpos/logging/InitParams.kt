/*
 * Immutable settings passed from LoggingManager.initialize to DatadogBackend.initialize; a null
 * rumApplicationId leaves RUM off.
 */
package com.braterix.mpos.logging

internal data class InitParams(
    val clientToken: String,
    val environment: String,
    val serviceName: String,
    val appVersion: String,
    val deviceSerialNumber: String,
    val rumApplicationId: String?,
    val crashReportingEnabled: Boolean
)
