package com.payment.laundry.utils

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The app's key-value store (signed-in user, Braterix merchant and device, connected printer).
 * A missing key reads as "", 0 or false; putting null removes the key.
 */
class Preferences @Inject constructor(@ApplicationContext context: Context) {
    private val preferences: SharedPreferences =
        context.getSharedPreferences("laundry_preferences", Context.MODE_PRIVATE)

    fun getPreferenceReference(): SharedPreferences = preferences

    fun putString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String): String = preferences.getString(key, "") ?: ""

    fun putInt(key: String, value: Int?) {
        if (value == null) preferences.edit().remove(key).apply()
        else preferences.edit().putInt(key, value).apply()
    }

    fun getInt(key: String): Int = preferences.getInt(key, 0)

    fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String): Boolean = preferences.getBoolean(key, false)
}
