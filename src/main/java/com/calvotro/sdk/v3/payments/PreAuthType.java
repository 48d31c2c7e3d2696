package com.calvotro.sdk.v3.payments;

/**
 * The kind of pre-authorization a PIN entry is made for.
 */
public enum PreAuthType {
}
