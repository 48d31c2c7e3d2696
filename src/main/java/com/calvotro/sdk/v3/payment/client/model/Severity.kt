package com.calvotro.sdk.v3.payment.client.model

/** How serious a reported error is: an [ErrorSeverity]. */
typealias Severity = ErrorSeverity
