/*
 * Passes only when the response is true and the flow's enabledFlag equals the
 * LANGUAGE_SELECTION_ENABLED entry; a false response skips the comparison.
 */
package com.calvotro.payment.flow

import com.calvotro.core.emv.data.ConfigKeys

internal class LanguageMatchPredicate(private val flow: PaymentFlowProcessor, private val languageMap: Map<String, String>) :
    Function1<Any?, Boolean> {
    override fun invoke(resp: Any?): Boolean {
        return resp as Boolean && flow.enabledFlag == languageMap[ConfigKeys.ConfigKey.LANGUAGE_SELECTION_ENABLED.name]
    }
}
