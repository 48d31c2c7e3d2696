/*
 * Models the merchant record that Jackson reads from the server, as nested data classes; every
 * property has a default, so absent keys fall back to it.
 */
package com.calvotro.payment.data.network.model

import com.calvotro.sdk.v3.merchant.LogoType
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The merchant server's description of a merchant: its address, tender link, payment gateway
 * (with its TransArmor key) and logos. Saved to disk as it came.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class CloverResponse(
    val id: String = "",
    val name: String = "",
    val address: Address = Address(),
    val tender: Tender = Tender(),
    val gateway: Gateway = Gateway(),
    val logos: Logos? = null
) {
    /**
     * Each nested class carries its own ignoreUnknown, because the outer class's annotation does
     * not reach them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Address(
        val address1: String? = null, val address2: String? = null, val address3: String? = null,
        val city: String? = null, val country: String? = null, val state: String? = null, val zip: String? = null
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Tender(val href: String = "")

    /**
     * merchantId defaults to an empty string, not null, so an absent id reads as empty.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Gateway(
        val terminalId: String? = null,
        val supportsTipping: Boolean = false,
        val supportsTipAdjust: Boolean = false,
        val supportsNakedCredit: Boolean = false,
        val supportsMultiPayToken: Boolean = false,
        val tokenType: String? = null,
        val debitKeyCode: String? = null,
        val sredCode: String? = null,
        val paymentGatewayApi: String? = null,
        val merchantId: String = "",
        val keyPrefix: String? = null,
        val transarmorKey: TransarmorKey? = null
    )

    /**
     * id, key and pem default to empty strings, and the SH2 pair stays null when absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class TransarmorKey(
        val id: String = "", val key: String = "", val pem: String = "",
        val idSH2: String? = null, val pemSH2: String? = null
    )

    /**
     * The logos key holds an object that holds the list, and either level may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Logos(val logos: List<Logo>? = null)

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Logo(val url: String? = null, val logoType: LogoType? = null, val fileName: String? = null)
}
