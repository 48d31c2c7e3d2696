package com.calvotro.sdk.v3.globalbin;

/**
 * The group of BIN ranges a global BIN lookup is made in.
 */
public enum BucketType {
}
