/*
 * Path constants, built by string templates at compile time from the two prefix constants, plus an
 * enum naming three endpoint kinds.
 */
package com.calvotro.sdk.gosdk.cs.constants

class Endpoints {

    companion object {
        const val CARD_SECURE_BASE_URL = "/v3/partner/ccgo"

        const val CARD_SECURE = "cardsecure"

        const val GET_PING = "cgoping/v1/status"
        /**
         * Expands to cardsecure/api/v1/ccn/tokenize, which has no leading slash, unlike the
         * CARD_SECURE_BASE_URL paths.
         */
        const val POST_TOKENIZE = "${CARD_SECURE}/api/v1/ccn/tokenize"
        const val GET_MERCHANT = "${CARD_SECURE_BASE_URL}/merchant"
        const val KERNEL2CONFIG = "${CARD_SECURE_BASE_URL}/kernel2config"
        const val RKI = "${CARD_SECURE_BASE_URL}/lc/rki"

        const val COMPANION_APP = ""

        enum class EndpointType {
            COS, AUTH, APIGEE
        }
    }
}
