package com.calvotro.core.card;

/**
 * Why a transaction was reversed.
 */
public enum ReversalReason {
}
