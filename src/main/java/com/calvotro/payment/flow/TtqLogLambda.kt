/*
 * Logs the first four bytes of the modified value and writes the whole array to the transaction
 * service as one TLV. Arrays shorter than four bytes throw before anything is written.
 */
package com.calvotro.payment.flow

import com.calvotro.common.logging.Logger2
import com.calvotro.core.tlv.Tlv
import com.calvotro.payment.api.session.SessionContext

import io.reactivex.CompletableSource

internal class TtqLogLambda(private val flow: PaymentFlowProcessor, private val request: SessionContext) : (ByteArray) -> CompletableSource {
    override operator fun invoke(t: ByteArray): CompletableSource {
        Logger2.log(flow, "SCA: Modified TTQ is %02X %02X %02X %02X", t[0], t[1], t[2], t[3])
        // 40806 is tag 9F66
        return flow.transactionService.setData(request, Tlv(40806, t))
    }
}
