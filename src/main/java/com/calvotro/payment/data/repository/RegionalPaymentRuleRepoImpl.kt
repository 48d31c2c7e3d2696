/*
 * Turns a map of terminal parameter strings into a PaymentRules bundle and reuses that bundle
 * while the same map keeps arriving. resolveRegionalProcessor copies the incoming params into
 * terminalParams under a mutex and rebuilds only when they differ. buildPaymentRules reads that
 * copy to fill ConfigKeys, derives the core policy, picks a transaction policy from the operation
 * mode and attaches a SecurityConfigProvider.
 */
package com.calvotro.payment.data.repository

import android.content.Context
import com.calvotro.common.logging.Logger2
import com.calvotro.core.emv.data.ConfigKeys
import com.calvotro.core.policy.PaymentRequest
import com.calvotro.payment.api.PaymentGateway
import com.calvotro.payment.api.TerminalProcessor
import com.calvotro.payment.model.PaymentRules
import com.calvotro.payment.model.RegionalProcessor
import com.calvotro.payment.model2.ParamResolver
import com.calvotro.payment.data.DeviceInfo2
import com.calvotro.payment.data.aid.AidFilter
import com.calvotro.payment.data.aid.SecurityConfigProvider
import com.calvotro.payment.data.policy.DefaultTransactionPolicy
import javax.inject.Inject
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Builds payment rules from the terminal params and caches them until the params change.
 */
class RegionalPaymentRuleRepoImpl @Inject constructor(
    private val context: Context,
    private val dataSource: DeviceInfo2
) : ParamResolver {

    /**
     * Holds the last rules built; it stays null until a call brings params that differ from
     * terminalParams.
     */
    private var cachedRules: PaymentRules? = null
    /**
     * Private copy of the last params seen, which buildPaymentRules reads instead of the caller's
     * map.
     */
    private val terminalParams = mutableMapOf<String, String>()
    /**
     * Guards terminalParams and cachedRules together, so a rebuild never reads a half-copied map.
     */
    private val mutex = Mutex()

    override suspend fun resolveRegionalProcessor(params: Map<String, String>): RegionalProcessor {
        mutex.withLock {
            // Maps are compared by content, so an equal map from a new call reuses cachedRules; a
            // first call with an empty map matches the empty copy, stores nothing, and so builds
            // fresh rules at the return.
            if (terminalParams != params) {
                Logger2.log(this, "set terminalParams, build paymentRules")
                // Entries are replaced wholesale, so keys left out of params do not stay from
                // earlier calls.
                terminalParams.clear()
                for ((k, v) in params) {
                    terminalParams[k] = v
                }
                cachedRules = buildPaymentRules()
            }
            return cachedRules ?: buildPaymentRules()
        }
    }

    private fun buildPaymentRules(): PaymentRules {
        val configKeys = ConfigKeys()
        terminalParams.forEach { (name, value) ->
            try {
                // Names that are not ConfigKey constants make valueOf throw; the catch logs and
                // skips only that entry, so the remaining params still apply.
                configKeys.setParam(ConfigKeys.ConfigKey.valueOf(name), value)
            } catch (e: Exception) {
                Logger2.logError(this, e, "exception while setParam for legacyTerminalParams for key: $name")
            }
        }

        // The core policy is built from every accepted key and is returned as paymentPolicy even
        // when the default transaction policy is chosen.
        val policy = PaymentRequest.createPolicy(configKeys)
        // Example: a value of "2" selects DefaultTransactionPolicy, while "0" or a missing key
        // selects AidFilter over the core policy.
        val opMode = terminalParams[ConfigKeys.ConfigKey.TRANSACTION_OPERATION_MODE.name]
        Logger2.log(this, "opMode: $opMode")
        // Any non-zero operation mode uses the default policy, otherwise AIDs are filtered by the core policy
        val chosenPolicy: PaymentGateway = if (opMode != null && opMode.toInt() != 0) {
            DefaultTransactionPolicy()
        } else {
            AidFilter(policy)
        }
        Logger2.log(this, "opMode: ${terminalParams[ConfigKeys.ConfigKey.TRANSACTION_OPERATION_MODE.name]}")
        val securityConfigProvider: TerminalProcessor = SecurityConfigProvider(context, dataSource)
        return PaymentRules(
            paymentPolicy = policy,
            transactionPolicy = chosenPolicy,
            terminalProcessor = securityConfigProvider,
        )
    }
}
