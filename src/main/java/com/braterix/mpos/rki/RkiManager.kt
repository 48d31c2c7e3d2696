/*
 * Drives remote key injection and device unbind through the EasyLink SDK, and keeps per-serial
 * injection records through InjectionStore. It also acts as the SDK's RKI status listener.
 * injectKeys and unbindDevice put the caller's listener into one shared field for the length of
 * the SDK call. onDisplayStatus relays SDK status text to whatever listener that field holds.
 */
package com.braterix.mpos.rki

import android.content.Context
import com.braterix.mpos.models.EnvEnum
import com.braterix.mpos.utils.LogConfig
import com.tortebex.easylink.api.EasyLinkSdkManager
import com.tortebex.easylink.api.ResponseCode
import com.tortebex.easylink.listener.IRKIStatusListener
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RkiManager(
    context: Context,
    easyLink: EasyLinkSdkManager
) : IRKIStatusListener {

    private val store =  InjectionStore(
        context
    )
    /**
     * Exposed through getEasyLink so CertListAction can call the SDK while passing this manager as
     * its listener.
     */
    private val easyLink = easyLink
    fun getEasyLink() = easyLink

    fun markInjected(serialNumber: String, env: EnvEnum) = store.markInjected(serialNumber, env)

    fun getInjectedSerials(): Set<String> = store.getInjectedSerials()

    fun clearDevice(serialNumber: String) = store.clearInjection(serialNumber)

    fun clearAll() = store.clearAllInjections()

    fun getCertificateList(): String? = CertListAction(this).execute()
    /**
     * Non-null only while injectKeys or unbindDevice is running, because both clear it in finally.
     * Status messages arriving at any other time reach no listener.
     */
    private var callback: RkiStatusListener? = null

    override fun isNetworkEnable(): Boolean = true


    override fun onDisplayStatus(displayMessage: String) {
        LogConfig.helper.logDebug("RKI Status: $displayMessage", "device", mapOf("status_message" to displayMessage))
        callback?.onRKIProgress(displayMessage)
    }


    fun getEnvForSerial(serialNumber: String): EnvEnum? {
        val envStatus = store.getInjectionStatus(serialNumber)
        // Names are matched case-insensitively against EnvEnum names. The "N/A" fallback for blank
        // or unmarked serials matches none of them, giving null.
        return EnvEnum.values().find { it.name.equals(envStatus, ignoreCase = true) }
    }



    /**
     * Runs on the IO dispatcher and returns false on any exception, the same value returned when
     * no key is present.
     */
    suspend fun checkKeyInjected() = withContext(Dispatchers.IO) {
        return@withContext try {
            LogConfig.helper.logDebug("Checking if keys are already injected", "device")
            val out = ByteArrayOutputStream()
            // Query the PED_TIK key slot
            val ret = easyLink.getKeyInfo(0x10, 0x01, out)
            // Counts as injected only when the SDK returns 0 and also writes at least one byte. A
            // success code with empty output is treated as not injected.
            val isInjected = ret == 0 && out.size() > 0
            
            LogConfig.helper.logEvent(
                if (isInjected) "PED_TIK key found on device" else "No PED_TIK key found on device",
                "device", 
                if (isInjected) mapOf("key_info_size" to out.size(), "has_valid_key" to true) 
                else mapOf("return_code" to ret)
            )
            isInjected
        } catch (e: Exception) {
            LogConfig.helper.log("Error checking key injection status", "device", e)
            false
        }
    }



    /**
     * Returns true only when rkiRemoteKeyDownLoad returns 0. The listener receives one progress
     * message, then any relayed SDK status, then exactly one onRKISuccess or onRKIError. Nothing
     * is written to InjectionStore here.
     */
    suspend fun injectKeys(
        host: String,
        port: String,
        callback: RkiStatusListener?
    ): Boolean {
        LogConfig.helper.logEvent("Starting remote key injection", "device", mapOf(
            "rki_host" to host,
            "rki_port" to port
        ))
        
        return withContext(Dispatchers.IO) {
            // Assigned before the SDK call, so onDisplayStatus can forward messages produced
            // during the download.
            this@RkiManager.callback = callback

            try {
                this@RkiManager.callback?.onRKIProgress("Connecting to RKI server: $host:$port")
                val ret = easyLink.rkiRemoteKeyDownLoad(
                    host,
                    port,
                    this@RkiManager
                )

                if (ret == 0) {
                    LogConfig.helper.logEvent("Key injection completed successfully", "device", mapOf(
                        "rki_host" to host,
                        "rki_port" to port
                    ))
                    this@RkiManager.callback?.onRKISuccess("Key injection completed successfully")
                } else {
                    // ResponseCode turns the nonzero SDK code into readable text, which is used
                    // for both the log and the listener.
                    val errorMsg = "Key injection failed: ${ResponseCode.getRespCodeMsg(ret)}"
                    LogConfig.helper.log(errorMsg, "device", attributes = mapOf(
                        "rki_host" to host,
                        "rki_port" to port,
                        "return_code" to ret
                    ))
                    this@RkiManager.callback?.onRKIError(errorMsg)
                }

                ret == 0
            } catch (e: Exception) {
                // If e.message is null, the string template inserts the text "null".
                val errorMsg = "Key injection failed (exception): ${e.message}"
                LogConfig.helper.log(errorMsg, "device", e, mapOf(
                    "rki_host" to host,
                    "rki_port" to port
                ))
                this@RkiManager.callback?.onRKIError(errorMsg)
                false
            } finally {
                // Cleared even after an exception, so later SDK status messages do not reach this
                // finished caller's listener.
                this@RkiManager.callback = null
            }
        }
    }


    /**
     * Follows the same listener lifecycle and result rules as injectKeys, but calls
     * rkiUnBindDevice. The InjectionStore record is left untouched; clearing it takes a separate
     * clearDevice call.
     */
    suspend fun unbindDevice(
        host: String,
        port: String,
        callback: RkiStatusListener?
    ): Boolean {
        LogConfig.helper.logEvent("Unbinding device from RKI server", "device", mapOf(
            "rki_host" to host,
            "rki_port" to port
        ))
        
        return withContext(Dispatchers.IO) {
            this@RkiManager.callback = callback

            try {
                this@RkiManager.callback?.onRKIProgress("Unbinding device from RKI server")
                val ret = easyLink.rkiUnBindDevice(
                    host,
                    port,
                    this@RkiManager
                )

                if (ret == 0) {
                    LogConfig.helper.logEvent("Device unbind completed successfully", "device", mapOf(
                        "rki_host" to host,
                        "rki_port" to port
                    ))
                    this@RkiManager.callback?.onRKISuccess("Device unbind completed successfully")
                } else {
                    val errorMsg = "Device unbind failed: ${ResponseCode.getRespCodeMsg(ret)}"
                    LogConfig.helper.log(errorMsg, "device", attributes = mapOf(
                        "rki_host" to host,
                        "rki_port" to port,
                        "return_code" to ret
                    ))
                    this@RkiManager.callback?.onRKIError(errorMsg)
                }

                ret == 0
            } catch (e: Exception) {
                val errorMsg = "Device unbind failed (exception): ${e.message}"
                LogConfig.helper.log(errorMsg, "device", e, mapOf(
                    "rki_host" to host,
                    "rki_port" to port
                ))
                this@RkiManager.callback?.onRKIError(errorMsg)
                false
            } finally {
                this@RkiManager.callback = null
            }
        }
    }

}
