/*
 * Wraps two SharedPreferences stores, injected by the @Named qualifiers in the companion, behind
 * typed save and read helpers. General values and the device id go to the main store, while
 * certificate PEMs and SHAs go to the cert store. The cert store is keyed by environment through
 * CSEnvironmentUtil. Every write uses apply(), so it is queued asynchronously rather than
 * committed before the call returns.
 */
package com.calvotro.sdk.gosdk.cs.util

import android.content.SharedPreferences

import java.net.MalformedURLException
import java.util.UUID

import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
class CSPreferenceUtil @Inject constructor(private val environmentUtil: CSEnvironmentUtil) {

    @Inject
    @Named(CLOVERCSGO_PREFS_NAME)
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    @Named(CLOVERCSGO_CERT_PREFS_NAME)
    lateinit var certSharedPreferences: SharedPreferences

    fun saveString(key: String, value: String) {
        sharedPreferences.edit().putString(key, value).apply()
    }

    fun saveInt(key: String, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    fun saveFloat(key: String, value: Float) {
        sharedPreferences.edit().putFloat(key, value).apply()
    }

    fun saveLong(key: String, value: Long) {
        sharedPreferences.edit().putLong(key, value).apply()
    }

    fun saveBoolean(key: String, value: Boolean) {
        sharedPreferences.edit().putBoolean(key, value).apply()
    }

    /**
     * The contains check skips opening an editor when the key is absent; the result is the same
     * either way.
     */
    fun remove(key: String) {
        if (sharedPreferences.contains(key)) {
            sharedPreferences.edit().remove(key).apply()
        }
    }

    fun containsKey(key: String): Boolean {
        return sharedPreferences.contains(key)
    }

    fun getStringValue(key: String): String? {
        return sharedPreferences.getString(key, null)
    }

    /**
     * The int, float and long getters return -1 when the key is missing, so a stored -1 cannot be
     * told apart from an absent key; check containsKey when that matters.
     */
    fun getIntValue(key: String): Int {
        return sharedPreferences.getInt(key, PREF_INT_VALUE_NOT_FOUND)
    }

    fun getFloatValue(key: String): Float {
        return sharedPreferences.getFloat(key, PREF_FLOAT_VALUE_NOT_FOUND)
    }

    fun getLongValue(key: String): Long {
        return sharedPreferences.getLong(key, PREF_LONG_VALUE_NOT_FOUND)
    }

    /**
     * A missing key reads as false, the same as a stored false.
     */
    fun getBooleanValue(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }

    /**
     * Creates a random UUID on first call and persists it, so later calls return the same id as
     * long as the main store is not cleared. If the stored lookup yields null, an empty string is
     * returned.
     */
    fun getDeviceId(): String {
        return if (!sharedPreferences.contains(DEVICE_ID_KEY)) {
            val deviceId = UUID.randomUUID().toString()
            sharedPreferences.edit().putString(DEVICE_ID_KEY, deviceId).apply()
            deviceId
        } else {
            val deviceId = sharedPreferences.getString(DEVICE_ID_KEY, null)
            deviceId ?: ""
        }
    }

    /**
     * Clears only the main store; certificate entries in the cert store are kept.
     */
    fun clearAll() {
        sharedPreferences.edit().clear().apply()
    }

    /**
     * Adds PEM header and footer lines around the given body and stores the result under "caPem"
     * plus the environment tag, for example "caPemPROD". Each environment therefore keeps its own
     * certificate.
     */
    fun saveCertPem(pem: String) {
        val wrappedPem = "-----BEGIN CERTIFICATE-----\n$pem\n-----END CERTIFICATE-----"
        val certPemPrefKey = "caPem" + environmentUtil.currentEnvironmentTagString
        certSharedPreferences.edit().putString(certPemPrefKey, wrappedPem).apply()
    }

    @Throws(MalformedURLException::class)
    fun saveCertSha(sha: String?) {
        certSharedPreferences.edit().putString(environmentUtil.getApigeeHost(), sha).apply()
    }

    fun getCertSha(apigeeHost: String): String? {
        return certSharedPreferences.getString(apigeeHost, null)
    }

    companion object {
        const val CLOVERCSGO_PREFS_NAME = "clovercsgo_prefs"
        const val CLOVERCSGO_CERT_PREFS_NAME = "clovercsgo_cert_prefs"
        const val CLOVERCSGO_SHARED_PREFS_FILE_NAME: String = "CloverCSGoSDK"
        const val CLOVERCSGO_CERT_PREFS_FILE_NAME: String = "CloverCSGoSDKCert"
        const val DEVICE_ID_KEY: String = "sdk_device_id"
        const val PREF_INT_VALUE_NOT_FOUND = -1
        const val PREF_FLOAT_VALUE_NOT_FOUND = -1f
        const val PREF_LONG_VALUE_NOT_FOUND = -1L
    }
}
