package com.calvotro.payment.engine.model

/** The language that the flow is told to use: one of the [com.calvotro.payment.api.model.LanguageCode]s. */
typealias Language = com.calvotro.payment.api.model.LanguageCode
