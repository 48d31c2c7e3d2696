/*
 * Models a merchant's setup as nested value objects: an address, a tender link, gateway settings,
 * an optional key record and a list of logos. Each nested class has its own field-by-field equals,
 * hashCode and toString, and Merchant builds its own versions on top of them. Two merchants are
 * equal only when every constructor value matches, including every logo in order. The mutable
 * tenders list and verified flag are not part of that comparison, so changing them after
 * construction never changes equality or hash.
 */
package com.calvotro.payment.model

import com.calvotro.sdk.v3.merchant.LogoType

/**
 * The constructor values are the only state used by equals, hashCode and toString; merchantName,
 * address, supportedTenders and logos are private and can be reached only through those three
 * methods.
 */
class Merchant (
    val merchantId: String,
    private val merchantName: String,
    private val address: Address,
    private val supportedTenders: Tender,
    val gatewayInfo: Gateway,
    val transarmorKey: TAKey?,
    private val logos: List<Logo>
) {
    /**
     * Readable from outside but assignable only inside Merchant; it starts as null and is left out
     * of equals, hashCode and toString.
     */
    var tenders: List<SupportedTender>? = null
        private set

    /**
     * Public and mutable, and left out of equals and hashCode, so flipping it does not move a
     * Merchant that is already stored in a hash set or map.
     */
    var verified: Boolean = false

    /**
     * Comparisons go through the nested classes' own equals; the logos list is equal only when it
     * has the same size and pairwise-equal Logo elements in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Merchant) return false

        if (merchantId != other.merchantId) return false
        if (merchantName != other.merchantName) return false
        if (address != other.address) return false
        if (supportedTenders != other.supportedTenders) return false
        if (gatewayInfo != other.gatewayInfo) return false
        if (transarmorKey != other.transarmorKey) return false
        if (logos != other.logos) return false

        return true
    }

    /**
     * Uses the same fields as equals, in the same order, so equal merchants always hash alike; a
     * null transarmorKey adds 0 before the logos list hash is mixed in.
     */
    override fun hashCode(): Int {
        var result = merchantId.hashCode()
        result = 31 * result + merchantName.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + supportedTenders.hashCode()
        result = 31 * result + gatewayInfo.hashCode()
        result = 31 * result + (transarmorKey?.hashCode() ?: 0)
        result = 31 * result + logos.hashCode()
        return result
    }

    override fun toString(): String {
        return "Merchant(id=$merchantId, name=$merchantName, address=$address, supportedTenders=$supportedTenders, gatewayInfo=$gatewayInfo, transarmorKey=$transarmorKey, logos=$logos)"
    }

    /**
     * All seven parts are optional; two addresses with every part null are equal, and such an
     * address hashes to 0.
     */
    class Address(
        private val address1: String?,
        private val address2: String?,
        private val address3: String?,
        private val city: String?,
        private val country: String?,
        private val state: String?,
        private val zip: String?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Address) return false

            if (address1 != other.address1) return false
            if (address2 != other.address2) return false
            if (address3 != other.address3) return false
            if (city != other.city) return false
            if (country != other.country) return false
            if (state != other.state) return false
            if (zip != other.zip) return false

            return true
        }

        override fun hashCode(): Int {
            var result = address1?.hashCode() ?: 0
            result = 31 * result + (address2?.hashCode() ?: 0)
            result = 31 * result + (address3?.hashCode() ?: 0)
            result = 31 * result + (city?.hashCode() ?: 0)
            result = 31 * result + (country?.hashCode() ?: 0)
            result = 31 * result + (state?.hashCode() ?: 0)
            result = 31 * result + (zip?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Address(address1=$address1, address2=$address2, address3=$address3, city=$city, country=$country, state=$state, zip=$zip)"
        }

    }

    /**
     * Identity rests entirely on the href string: two tenders with the same href are equal and
     * hash alike.
     */
    class Tender(
        private val href: String
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Tender) return false

            if (href != other.href) return false

            return true
        }

        override fun hashCode(): Int {
            return href.hashCode()
        }

        override fun toString(): String {
            return "Tender(href=$href)"
        }
    }

    // Holds no data of its own; comparing two distinct instances, hashing or printing one fails.
    class SupportedTender(val label: String?, val labelKey: String?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SupportedTender) return false
            throw NullPointerException()
        }

        override fun hashCode(): Int {
            throw NullPointerException()
        }

        override fun toString(): String {
            throw NullPointerException()
        }
    }


    /**
     * Each of the three fields may be null; a null field adds 0 to the hash, so a logo with no
     * url, type or file name hashes to 0.
     */
    class Logo(
        private val url: String?,
        private val logoType: LogoType?,
        private val fileName: String?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Logo) return false

            if (url != other.url) return false
            if (logoType != other.logoType) return false
            if (fileName != other.fileName) return false

            return true
        }

        override fun hashCode(): Int {
            var result = url?.hashCode() ?: 0
            result = 31 * result + (logoType?.hashCode() ?: 0)
            result = 31 * result + (fileName?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Logo(url=$url, logoType=$logoType, fileName=$fileName)"
        }
    }

    /**
     * Only merchantId is required; every other value is a nullable string or a boolean. This
     * merchantId is compared on its own and is not checked against the outer Merchant's id.
     */
    class Gateway(
        private val terminalId: String?,
        private val supportsTip: Boolean,
        val supportTipAdjust: Boolean,
        private val supportsNakedCredit: Boolean,
        private val supportMultiPayToken: Boolean,
        private val tokenType: String?,
        val debitKeyCode: String?,
        val sredCode: String?,
        val paymentGatewayApi: String?,
        private val merchantId: String
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Gateway) return false

            if (terminalId != other.terminalId) return false
            if (supportsTip != other.supportsTip) return false
            if (supportTipAdjust != other.supportTipAdjust) return false
            if (supportsNakedCredit != other.supportsNakedCredit) return false
            if (supportMultiPayToken != other.supportMultiPayToken) return false
            if (tokenType != other.tokenType) return false
            if (debitKeyCode != other.debitKeyCode) return false
            if (sredCode != other.sredCode) return false
            if (paymentGatewayApi != other.paymentGatewayApi) return false
            if (merchantId != other.merchantId) return false

            return true
        }

        /**
         * Booleans add 1 when true and 0 when false. For example, with terminalId null and
         * supportsTip true, the value is 31*0+1 = 1 after the second step.
         */
        override fun hashCode(): Int {
            var result = terminalId?.hashCode() ?: 0
            result = 31 * result + (if (supportsTip) 1 else 0)
            result = 31 * result + (if (supportTipAdjust) 1 else 0)
            result = 31 * result + (if (supportsNakedCredit) 1 else 0)
            result = 31 * result + (if (supportMultiPayToken) 1 else 0)
            result = 31 * result + (tokenType?.hashCode() ?: 0)
            result = 31 * result + (debitKeyCode?.hashCode() ?: 0)
            result = 31 * result + (sredCode?.hashCode() ?: 0)
            result = 31 * result + (paymentGatewayApi?.hashCode() ?: 0)
            result = 31 * result + merchantId.hashCode()
            return result
        }

        override fun toString(): String {
            return "GateWay(terminalId=$terminalId, supportsTip=$supportsTip, supportTipAdjust=$supportTipAdjust, supportsNakedCredit=$supportsNakedCredit, supportMultiPayToken=$supportMultiPayToken, tokenType=$tokenType, debitKeyCode=$debitKeyCode, sredCode=$sredCode, paymentGatewayApi=$paymentGatewayApi, merchantId=$merchantId)"
        }
    }

    /**
     * The first four values are required and the two SH2 values are optional. All six take part in
     * equality, hashing and text output.
     */
    class TAKey(
        val id: String,
        val keyPrefix: String,
        private val key: String,
        val certificate: String,
        val idSH2: String?,
        val certificateSH2: String?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TAKey) return false

            if (id != other.id) return false
            if (keyPrefix != other.keyPrefix) return false
            if (key != other.key) return false
            if (certificate != other.certificate) return false
            if (idSH2 != other.idSH2) return false
            if (certificateSH2 != other.certificateSH2) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + keyPrefix.hashCode()
            result = 31 * result + key.hashCode()
            result = 31 * result + certificate.hashCode()
            // A null idSH2 or certificateSH2 adds 0, so a key that has only the required values
            // still gets a stable hash.
            result = 31 * result + (idSH2?.hashCode() ?: 0)
            result = 31 * result + (certificateSH2?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "TAKey(id=$id, keyPrefix=$keyPrefix, key=$key, certificate=$certificate, idSH2=$idSH2, certificateSH2=$certificateSH2)"
        }

    }
}
