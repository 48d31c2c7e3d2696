/*
 * Supplies fixed encryption defaults, DUKPT mode and CBC method, reading no configuration or
 * state.
 */
package com.braterix.mpos.utils;

import com.braterix.mpos.models.EncryptionMethod;
import com.braterix.mpos.models.EncryptionMode;

public abstract class EncryptionDefaults {

    public static final EncryptionMode getDefaultEncryptionMode() {
        return EncryptionMode.DUKPT;
    }

    public static final EncryptionMethod getDefaultEncryptionMethod() {
        return EncryptionMethod.CBC;
    }
}
