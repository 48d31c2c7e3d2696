/*
 * Postal address fields, each nullable but defaulting to an empty string.
 */
package com.braterix.mpos.models

data class AddressForm(
    val city: String? = "",
    val country: String? = "",
    val line1: String? = "",
    val line2: String? = "",
    val postalCode: String? = "",
    val region: String? = ""
)
