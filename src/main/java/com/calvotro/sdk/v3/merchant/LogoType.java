package com.calvotro.sdk.v3.merchant;

/**
 * The kind of a merchant's logo.
 */
public enum LogoType {
}
