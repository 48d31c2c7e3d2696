/*
 * Supplies the merchant record through a three-level lookup: the MerchantCache keyed by the
 * injected merchant id, then the disk store, then the cloud source, whose result is written back
 * to disk. Disk and cloud access run under a Mutex so concurrent callers do not load or save at
 * the same time. The loaded response is mapped to a Merchant, saved in the cache and read back
 * from it. The tax-rate calls either delegate to the entitlement checker or return an empty list.
 */
package com.calvotro.payment.data.repository

import com.calvotro.common.logging.Logger2
import com.calvotro.payment.model.CashbackRequest
import com.calvotro.payment.model.Merchant
import com.calvotro.payment.model2.TaxService
import com.calvotro.payment.data.network.model.CloverResponse
import com.calvotro.payment.data.cache.MerchantCache
import com.calvotro.payment.data.cache2.MerchantPropertiesStore
import com.calvotro.payment.data.remote.MerchantRemoteSource
import com.calvotro.payment.data.settings.EntitlementChecker
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Provider
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class MerchantRepoImpl @Inject constructor(
    private val cloudSource: MerchantRemoteSource,
    private val diskSource: MerchantPropertiesStore,
    private val merchantCache: MerchantCache,
    private val entitlementChecker: EntitlementChecker,
    @param:Named("MerchantId") private val merchantIdProvider: Provider<String>
) : TaxService {
    private val merchantLock = Mutex()

    override suspend fun fetchMerchant(param: String?): Merchant {
        if (MerchantCache.getMerchant(merchantIdProvider.get()) != null) {
            Logger2.debug(this, "get merchant from cache with merchant id: ${merchantIdProvider.get()}")
            return MerchantCache.getMerchant(merchantIdProvider.get())!!
        } else {
            // Only the disk read and the cloud fallback are serialized. A failure in the cloud
            // fetch or the disk save goes to the caller, and withLock still releases the mutex.
            val freshMerchant = merchantLock.withLock {
                try {
                    Logger2.debug(this, "get merchant from disk")
                    diskSource.load()
                } catch (e: Exception) {
                    Logger2.warn(
                        this, e, "unable to get merchant from disk.. trying to fetch from cloud"
                    )
                    val cloudFetchedMerchant: CloverResponse =
                        cloudSource.fetchMerchant(param ?: "")
                    diskSource.save(cloudFetchedMerchant)
                    cloudFetchedMerchant
                }
            }
            // When the disk store yields null instead of throwing, nothing is cached and the
            // method ends with the Merchant not found exception.
            if (freshMerchant != null) {
                MerchantCache.saveMerchant(
                    merchantIdProvider.get(),
                    buildMerchant(entitlementChecker.isPinDisabledForDevice, freshMerchant)
                )
                return MerchantCache.getMerchant(merchantIdProvider.get())!!
            }
        }
        throw Exception("Merchant not found")
    }

    override suspend fun applyTaxRates(
        supportedTenders: List<Merchant.SupportedTender>,
        request: CashbackRequest
    ): Boolean {
        return entitlementChecker.isEntitlementAllowed(supportedTenders, request)
    }

    override suspend fun loadTaxRates(): List<Merchant.SupportedTender> {
        return listOf()
    }

    private fun buildMerchant(
        isPinDisabled: Boolean,
        cloverResponse: CloverResponse
    ): Merchant {

        val transarmorKey = cloverResponse.gateway.transarmorKey
        // keyPrefix is asserted non-null only when a transarmor key exists; with no key the
        // merchant gets a null TAKey and keyPrefix is never read.
        val tAKey = if (transarmorKey != null) Merchant.TAKey(
            transarmorKey.id,
            cloverResponse.gateway.keyPrefix!!,
            transarmorKey.key,
            transarmorKey.pem,
            transarmorKey.idSH2,
            transarmorKey.pemSH2
        ) else null

        val cloverAddress = cloverResponse.address
        val taxAddress = Merchant.Address(
            cloverAddress.address1, cloverAddress.address2, cloverAddress.address3, cloverAddress.city,
            cloverAddress.country, cloverAddress.state, cloverAddress.zip
        )

        val taxGateway: Merchant.Gateway = cloverResponse.gateway.let { gateway ->
            Merchant.Gateway(
                gateway.terminalId, gateway.supportsTipping, gateway.supportsTipAdjust,
                gateway.supportsNakedCredit, gateway.supportsMultiPayToken, gateway.tokenType,
                gateway.debitKeyCode, gateway.sredCode, gateway.paymentGatewayApi, gateway.merchantId
            )
        }
        val tTender = Merchant.Tender(cloverResponse.tender.href)

        val logos: MutableList<Merchant.Logo> = mutableListOf()
        // A missing logos wrapper or a missing list leaves logos as an empty list rather than
        // null.
        cloverResponse.logos?.logos?.mapTo(logos) { logo ->
            Merchant.Logo(logo.url, logo.logoType, logo.fileName)
        }

        Logger2.debug(this, "map cloverResponse from disk or cloud to Merchant object")
        return Merchant(
            cloverResponse.id,
            cloverResponse.name,
            taxAddress,
            tTender,
            taxGateway,
            tAKey,
            logos
        ).also {
            // verified takes the checker's isPinDisabledForDevice at the moment the merchant is
            // built and cached, not when it is later served from the cache.
            it.verified = isPinDisabled
        }
    }
}
