package com.calvotro.sdk.v3.pay;

/**
 * Second service code digit (authorisation); declares every name of EmvTransactionData.ServiceCodeIssuerAuthorisation.
 */
public enum ServiceCode2 {
  NORMAL,
  CONTACT_ISSUER_VIA_ONLINE_MEANS,
  CONTACT_ISSUER_VIA_ONLINE_MEANS_EXCEPT_UNDER_BILATERAL_AGREEMENT,
  UNDEFINED
}
