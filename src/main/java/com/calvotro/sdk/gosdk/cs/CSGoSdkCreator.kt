/*
 * Turns a configuration into a CSGoSdk instance by running dependency injection once for each
 * create() call.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.sdk.gosdk.cs.di.DaggerSdkComponent
import javax.inject.Inject

class CSGoSdkCreator private constructor(
    configuration: CSGoSdkConfiguration
) {

    @Inject
    lateinit var goSdk: CSGoSdk

    /**
     * Injection must finish here, before create() reads the lateinit goSdk field.
     */
    init {
        DaggerSdkComponent.factory().create(
            configuration.context,
            configuration
        ).inject(this)
    }

    companion object {
        fun create(configuration: CSGoSdkConfiguration) =
            CSGoSdkCreator(configuration).goSdk
    }
}
