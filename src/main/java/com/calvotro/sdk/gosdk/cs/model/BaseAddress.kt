package com.calvotro.sdk.gosdk.cs.model

/** The gateway domain that the environment's addresses are built on (CSEnvironmentUtil). */
enum class BaseAddress { CARDCONNECT, PRINPAY }
