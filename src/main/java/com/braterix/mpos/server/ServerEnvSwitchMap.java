package com.braterix.mpos.server;

import com.braterix.mpos.models.EnvEnum;

// Maps EnvEnum ordinals to the case numbers used when switching over the environment.
public abstract class ServerEnvSwitchMap {
    public static final int[] $SwitchMap$com$braterix$mpos$models$EnvEnum;

    static {
        // Only PROD (1) and SB (2) get case numbers; every other environment stays 0, which no
        // case uses.
        int[] mapping = new int[EnvEnum.values().length];
        try {
            mapping[EnvEnum.PROD.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[EnvEnum.SB.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$braterix$mpos$models$EnvEnum = mapping;
    }
}
