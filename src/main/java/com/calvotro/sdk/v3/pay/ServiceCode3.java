package com.calvotro.sdk.v3.pay;

/**
 * Third service code digit (restrictions); declares every name of EmvTransactionData.ServiceCodeRestriction.
 */
public enum ServiceCode3 {
  NO_RESTRICTIONS_PIN_REQUIRED,
  NO_RESTRICTIONS,
  GOODS_AND_SERVICES_ONLY_NO_CASH,
  ATM_ONLY_PIN_REQUIRED,
  CASH_ONLY,
  GOODS_AND_SERVICES_ONLY_NO_CASH_PIN_REQUIRED,
  NO_RESTRICTIONS_USE_PIN_WHERE_FEASIBLE,
  GOODS_AND_SERVICES_ONLY_NO_CASH_USE_PIN_WHERE_FEASIBLE,
  UNDEFINED
}
