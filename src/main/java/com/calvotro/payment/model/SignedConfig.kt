package com.calvotro.payment.model

/** A kernel configuration section as the server signs it: the configuration and its signature. */
data class SignedConfig(val primary: String?, val secondary: String?)

/** The gift card BIN whitelist and its signature. */
data class GiftCardWhitelist(val primary: String, val secondary: String)

/** The BER-TLV tag whitelist and its signature, both empty when the terminal has none. */
data class TagWhitelist(val primary: String, val secondary: String)

/** A signed section of the kernel configuration. */
typealias ConfigSection = SignedConfig

/** The BIN ranges that the kernel configuration carries: the gift card whitelist. */
typealias BinRangeConfig = GiftCardWhitelist

/** The tag whitelist of the kernel configuration. */
typealias TagsWhitelist = TagWhitelist
