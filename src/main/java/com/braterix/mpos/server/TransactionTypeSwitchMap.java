/*
 * Builds, once at class load, a lookup indexed by TransactionType ordinal: SALE gives 1, REFUND 2,
 * AUTHORIZATION 3, and any other constant 0.
 */
package com.braterix.mpos.server;

import com.braterix.mpos.models.TransactionType;

// Maps TransactionType ordinals to the case numbers used when switching over the transaction type.
public abstract class TransactionTypeSwitchMap {
    public static final int[] $SwitchMap$com$braterix$mpos$models$TransactionType;

    static {
        // Sized to every constant so any ordinal is a valid index; each store catches
        // NoSuchFieldError, so a constant absent at run time only leaves its slot 0 instead of
        // failing class initialization.
        int[] mapping = new int[TransactionType.values().length];
        try {
            mapping[TransactionType.SALE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[TransactionType.REFUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[TransactionType.AUTHORIZATION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$braterix$mpos$models$TransactionType = mapping;
    }
}
