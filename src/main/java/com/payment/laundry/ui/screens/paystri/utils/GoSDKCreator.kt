package com.payment.laundry.ui.screens.paystri.utils

import android.content.Context
import com.calvotro.sdk.gosdk.cs.CSGoSdk
import com.calvotro.sdk.gosdk.cs.CSGoSdkConfiguration
import com.calvotro.sdk.gosdk.cs.CSGoSdkCreator
import com.calvotro.sdk.gosdk.cs.model.BaseAddress
import com.calvotro.sdk.gosdk.cs.model.Environment
import com.calvotro.sdk.gosdk.cs.model.EnvironmentDetails
import com.payment.laundry.utils.Preferences
import kotlin.jvm.JvmStatic

/**
 * Holds one shared CSGoSdk for the whole process.
 */
object GoSDKCreator {

    /**
     * This Field contains the instance of goSdkInstance
     * */
    private var goSdkInstance: CSGoSdk? = null

    /***
     * This method builds a CSGoSdkConfiguration for the production CardConnect environment
     * @param context An Android Context
     * @return A CSGoSdkConfiguration instance
     * @param subdomain A String used to configure the EnvironmentDetails
     * */
    private fun buildConfig(context: Context, subdomain: String): CSGoSdkConfiguration {
        // Always the production CardConnect environment; only the subdomain varies.
        val env = EnvironmentDetails(
            BaseAddress.CARDCONNECT,
            subdomain,
            Environment.PROD
        )
        return CSGoSdkConfiguration.Builder(context, true, env).build()
    }

    @JvmStatic
    fun get(context: Context, preferences: Preferences): CSGoSdk {
        // Built on first call only. The subdomain is read from preferences at that moment, so a
        // later change to it has no effect on the existing instance.
        if (goSdkInstance == null) {
            goSdkInstance =
                CSGoSdkCreator.create(buildConfig(context, preferences.getString("paystri_sub_domain")))
        }
        return goSdkInstance!!
    }

}
