/*
 * Builds an RkiCert from three PEM strings, each fetched with
 * MerchantUris.MerchantSettings.getValue through the context's content resolver under its own
 * settings key: the PED certificate, its provisioning CA and its intermediate CA.
 */
package com.calvotro.payment.data.cache2

import android.content.Context
import com.calvotro.merchant.MerchantUris
import com.calvotro.payment.model.RkiCert
import javax.inject.Inject

class PedCertificateReader @Inject constructor(
    private val context: Context,
) {
    fun loadCertificates(): RkiCert {
        val contentResolver = context.contentResolver
        return RkiCert(
            pedCertPem = MerchantUris.MerchantSettings.getValue(contentResolver, "ped_certificate"),
            pedProvCertPem = MerchantUris.MerchantSettings.getValue(contentResolver, "ped_provisioning_ca"),
            pedIntermediateCertPem = MerchantUris.MerchantSettings.getValue(contentResolver, "ped_intermediate_ca"),
        )
    }
}
