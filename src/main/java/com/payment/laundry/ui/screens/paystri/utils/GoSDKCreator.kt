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

    /**
     * The subdomain that goSdkInstance was built with
     * */
    private var goSdkSubdomain: String? = null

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
        // Built on first call, and built again whenever the subdomain in preferences differs
        // from the one the existing instance was built with.
        val subdomain = preferences.getString("paystri_sub_domain")
        if (goSdkInstance == null || goSdkSubdomain != subdomain) {
            goSdkInstance =
                CSGoSdkCreator.create(buildConfig(context, subdomain))
            goSdkSubdomain = subdomain
        }
        return goSdkInstance!!
    }

}
