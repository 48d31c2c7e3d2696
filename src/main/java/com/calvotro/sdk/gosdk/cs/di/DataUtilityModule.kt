/*
 * Opens each of two private preference files once per graph; the @Named qualifier, not the type,
 * tells injection sites which SharedPreferences they receive.
 */
package com.calvotro.sdk.gosdk.cs.di

import android.content.Context
import android.content.SharedPreferences
import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil
import dagger.Module
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton

/**
 * The two preference files of CSPreferenceUtil: general values and certificate data.
 */
@Module
class DataUtilityModule {
    @Provides @Singleton @Named(CSPreferenceUtil.CLOVERCSGO_PREFS_NAME)
    fun providesPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(CSPreferenceUtil.CLOVERCSGO_SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * The qualifier name and the file name are separate constants, so an injection site must use
     * the CERT_PREFS_NAME qualifier to get this file.
     */
    @Provides @Singleton @Named(CSPreferenceUtil.CLOVERCSGO_CERT_PREFS_NAME)
    fun providesCertPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(CSPreferenceUtil.CLOVERCSGO_CERT_PREFS_FILE_NAME, Context.MODE_PRIVATE)
}
