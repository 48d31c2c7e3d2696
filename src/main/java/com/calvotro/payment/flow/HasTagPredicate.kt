/*
 * Reports whether the TLV data holds tag 0x9F66 by null-checking findByTag's result.
 */
package com.calvotro.payment.flow

import com.calvotro.core.tlv.Tlv

internal object HasTagPredicate : Function1<Tlv, Boolean> {

    override fun invoke(it: Tlv): Boolean {
        return it.findByTag(0x9F66) != null
    }
}
