/*
 * Builds, once at class load, a table indexed by EnvEnum ordinal that gives QA 1, SB 2 and PROD 3,
 * leaving every other constant 0.
 */
package com.braterix.mpos.rki;

import com.braterix.mpos.models.EnvEnum;

// Maps EnvEnum ordinals to the case numbers used when switching over the environment.
public abstract class RkiEnvSwitchMap {
    public static final int[] $SwitchMap$com$braterix$mpos$models$EnvEnum;

    static {
        // Sized to every constant; each store catches NoSuchFieldError, so a missing constant just
        // leaves its slot 0.
        int[] mapping = new int[EnvEnum.values().length];
        try {
            mapping[EnvEnum.QA.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[EnvEnum.SB.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[EnvEnum.PROD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$braterix$mpos$models$EnvEnum = mapping;
    }
}
