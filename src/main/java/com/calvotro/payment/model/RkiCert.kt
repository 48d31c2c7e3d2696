/*
 * Mutable data class holding three nullable certificate strings, all null by default.
 */
package com.calvotro.payment.model

data class RkiCert(
    var pedCertPem: String? = null,
    var pedProvCertPem: String? = null,
    var pedIntermediateCertPem: String? = null
)
