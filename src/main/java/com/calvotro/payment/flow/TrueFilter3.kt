/*
 * Returns its argument unchanged, so as a predicate only true passes.
 */
package com.calvotro.payment.flow

internal object TrueFilter3 : (Boolean) -> Boolean {
    override operator fun invoke(bool: Boolean) = bool
}
