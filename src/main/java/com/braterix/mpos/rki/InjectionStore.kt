/*
 * Records, per device serial, which environment keys were injected for, in private shared
 * preferences. Two structures are kept in step: a per-serial key holding the environment name, and
 * one set listing every marked serial. clearAllInjections walks that set to find the per-serial
 * keys to remove. Writes use apply, so they are persisted asynchronously.
 */
package com.braterix.mpos.rki

import android.content.Context
import android.content.SharedPreferences
import com.braterix.mpos.models.EnvEnum
import com.braterix.mpos.utils.LogConfig

class InjectionStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(
            "rki_config",
            Context.MODE_PRIVATE
        )


    fun markInjected(serialNumber: String, envEnum: EnvEnum) {
        if (serialNumber.isBlank()) {
            LogConfig.helper.log("Cannot mark as injected: serial number is blank", "device")
            return
        }
        
        val editor = prefs.edit()
        editor.putString("rki_injected_env_$serialNumber", envEnum.name)
        // The set returned by getStringSet must not be modified in place, so a mutable copy is
        // built and written back.
        val set = getInjectedSerials().toMutableSet()
        set.add(serialNumber)
        editor.putStringSet(
            "rki_injected_serials_set",
            set
        )
        editor.apply()
        
        LogConfig.helper.logEvent("Device marked as injected", "device", mapOf(
            "serial_number" to serialNumber,
            "environment" to envEnum
        ))
    }

    fun getInjectionStatus(serialNumber: String): String {
        if (serialNumber.isBlank()) {
            LogConfig.helper.log("Cannot check injection status: serial number is blank", "device")
            return "N/A"
        }
        
        // Unmarked serials yield "N/A", the same value returned for blank serials, so callers
        // parsing the result must treat "N/A" as not injected.
        val status = prefs.getString("rki_injected_env_$serialNumber", "N/A")
        LogConfig.helper.logDebug("Checked injection status for device", "device", mapOf(
            "serial_number" to serialNumber,
            "injected_environment" to status
        ))
        return status ?: "N/A"
    }

    fun getInjectedSerials(): Set<String> {
        return prefs.getStringSet("rki_injected_serials_set", emptySet()) ?: emptySet()
    }

    fun clearInjection(serialNumber: String) {
        if (serialNumber.isBlank()) {
            LogConfig.helper.log("Cannot clear injection status: serial number is blank", "device")
            return
        }
        
        val editor = prefs.edit()
        editor.remove("rki_injected_env_$serialNumber")
        // Removing a serial that is not in the set leaves the set unchanged, and removing a
        // missing env key is equally harmless.
        val set = getInjectedSerials().toMutableSet()
        set.remove(serialNumber)
        editor.putStringSet("rki_injected_serials_set", set)
        editor.apply()
        
        LogConfig.helper.logEvent("Injection status cleared for device", "device", mapOf(
            "serial_number" to serialNumber
        ))
    }

    fun clearAllInjections() {
        val editor = prefs.edit()
        // Per-serial env keys are found only through the serial set, so removal covers exactly the
        // serials that set lists.
        getInjectedSerials().forEach { serial ->
            editor.remove("rki_injected_env_$serial")
        }
        editor.remove("rki_injected_serials_set")
        editor.apply()
        
        LogConfig.helper.logEvent("All injection history cleared", "configuration")
    }
}
