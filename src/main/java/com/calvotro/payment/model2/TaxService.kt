/*
 * Suspending contract to load tender tax rates, apply them to a CashbackRequest and fetch a
 * Merchant. TaxableAmountRate holds one tax's rate and running taxable amount. insertOrUpdateMap
 * groups these in a HashMap the caller owns, keyed by taxId and name. It creates an entry the
 * first time a key is seen and adds the taxable amount of later calls to that entry.
 */
package com.calvotro.payment.model2

import com.calvotro.payment.model.CashbackRequest
import com.calvotro.payment.model.Merchant

interface TaxService {

    suspend fun loadTaxRates(): List<Merchant.SupportedTender>

    suspend fun applyTaxRates(tenders: List<Merchant.SupportedTender>, request: CashbackRequest): Boolean

    suspend fun fetchMerchant(id: String?): Merchant

    class TaxableAmountRate {
        @JvmField var id: String? = null
        @JvmField var rate: Long? = null
        @JvmField var name: String? = null
        @JvmField var taxAmount: Long? = null
        @JvmField var taxableAmount: Long? = null
        @JvmField var isVat: Boolean = false
        @JvmField var flatTaxAmount: Long? = null
        @JvmField var taxType: String? = null

        constructor()

        /**
         * Sets only id, name, rate and taxableAmount; taxAmount, flatTaxAmount, taxType and isVat
         * keep their defaults.
         */
        constructor(id: String?, name: String?, rate: Long?, taxableAmount: Long?) {
            this.id = id
            this.name = name
            this.taxableAmount = taxableAmount
            this.rate = rate
        }

        /**
         * Both amount and the current taxableAmount must be non-null, or !! throws
         * NullPointerException; e.g. 500 plus 250 gives 750.
         */
        fun addTaxableAmount(amount: Long?) {
            this.taxableAmount = amount!! + this.taxableAmount!!
        }

        override fun toString(): String {
            return "TaxableAmountRate{" +
                    "id='" + id + '\'' +
                    ", rate=" + rate +
                    ", taxableAmount=" + taxableAmount +
                    ", name='" + name + '\'' +
                    ", isVat=" + isVat +
                    '}'
        }

        companion object {
            @JvmStatic
            fun insertOrUpdateMap(
                taxrateMap: HashMap<String, TaxableAmountRate>,
                taxId: String?,
                name: String?,
                rate: Long?,
                taxableAmount: Long?
            ) {
                // String concatenation turns a null part into "null", so taxId null with name
                // "VAT" gives key "null_VAT"; calls share an entry only when both parts match.
                val taxKey = taxId + "_" + name
                val taxableAmountRate = taxrateMap[taxKey]

                // The first call for a key stores a new entry and its rate; later calls add to
                // taxableAmount and ignore their own rate.
                if (taxableAmountRate == null) {
                    taxrateMap[taxKey] =
                        TaxableAmountRate(
                            taxId,
                            name,
                            rate,
                            taxableAmount
                        )
                } else {
                    // add amount to existing tax
                    taxableAmountRate.addTaxableAmount(taxableAmount)
                    taxrateMap[taxKey] = taxableAmountRate
                }
            }
        }
    }
}
