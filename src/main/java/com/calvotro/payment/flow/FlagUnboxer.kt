/*
 * Casts an untyped response to Boolean; any null or non-Boolean input makes the cast throw.
 */
package com.calvotro.payment.flow

internal object FlagUnboxer : Function1<Any?, Boolean> {
    override fun invoke(resp: Any?): Boolean = resp as Boolean
}
