package com.braterix.mpos.utils

import com.tortebex.easylink.api.EasyLinkSdkManager
import com.tortebex.easylink.model.AppSelectRequest
import com.tortebex.easylink.model.AppSelectResponse

/**
 * 🪙💳 AID Selection Handler
 * Handles AID selection strategies
 * 
 * Priority Strategy:
 * 1. VISA Debit (first priority)
 * 2. VISA Credit (second priority)
 * 3. Any VISA (fallback)
 * 4. First available AID (final fallback)
 * 
 * Usage:
 * ```
 * AidSelectionHandler.selectAid(appList)
 * ```
 */
object AidSelectionHandler {
    
    private var initialized = false
    
    /**
     * Initialize the AID selection handler
     * Call this once during app startup
     * 
     * @param easyLink EasyLinkSdkManager instance
     */
    fun initialize(easyLink: EasyLinkSdkManager) {
        if (initialized) {
            AppLogger.log(LogConfig.helper, "AID handler already initialized", "AidSelectionHandler")
            return
        }
        
        try {
            // A repeat call only logs and returns. The flag is set before logging, so a logging
            // failure still leaves it set.
            initialized = true
            AppLogger.logInfo(LogConfig.helper, "AID selection handler initialized", "AidSelectionHandler")
        } catch (e: Exception) {
            AppLogger.logError(LogConfig.helper, "Failed to initialize AID handler", "AidSelectionHandler", e)
        }
    }
    
    /**
     * Convert List<Any?> from callback to List<AidInfo>
     */
    @JvmStatic
    fun toAidInfoList(appList: List<Any?>): ArrayList<AidInfo> {
        val result = ArrayList<AidInfo>()
        
        appList.forEachIndexed { index, item ->
            val aidInfo: AidInfo? = when (item) {
                is AppSelectRequest -> {
                    val label = item.appLabel ?: "Unknown"
                    val aid = item.aid ?: ""
                    // The index is the position in the incoming list, counting skipped items too,
                    // so it still points at the right entry there when unsupported items are
                    // dropped.
                    AidInfo(label = label, aid = aid, index = index)
                }
                
                // Fallback: String format (used as label, no AID)
                is String -> {
                    val label = item
                    AidInfo(
                        label = label,
                        aid = "",
                        index = index
                    )
                }
                
                else -> null
            }
            
            if (aidInfo != null) {
                result.add(aidInfo)
            }
        }
        
        return result
    }
    
    /**
     * Select best AID based on priority strategy
     * - VISA Debit > VISA Credit > Any VISA > First Available
     * 
     * @param aidList List of available AIDs
     * @return Best AID to use, or null if list is empty
     */
    fun pickBestAid(aidList: List<AidInfo>): AidInfo? {
        if (aidList.isEmpty()) return null
        
        // Visa: Debit > Credit
        val hasVisa = aidList.any { it.isVisa() }
        
        if (hasVisa) {
            // 1st Priority: VISA Debit
            val visaDebit = aidList.firstOrNull { it.isDebit() }
            if (visaDebit != null) return visaDebit
            
            // 2nd Priority: VISA Credit
            val visaCredit = aidList.firstOrNull { it.isCredit() }
            if (visaCredit != null) return visaCredit
            
            // 3rd Priority: Any VISA
            return aidList.first { it.isVisa() }
        }
        
        // Fallback: Return first AID
        return aidList.first()
    }
    
    /**
     * Create a new EasyLinkReportListener
     */
    fun createSelectionState(): EasyLinkReportListener {
        return EasyLinkReportListener()
    }
    
    /**
     * Select AID immediately (no dialog)
     * 
     * @param aidList List of available AIDs
     * @return AppSelectResponse with selected AID or NO_APP
     */
    @JvmStatic
    fun selectAid(aidList: List<AidInfo>): AppSelectResponse {
        val response = AppSelectResponse()
        
        if (aidList.isEmpty()) {
            response.status = "NO_APP"
            return response
        }
        
        // Any failure during the pick is reported as NO_APP rather than thrown, so the caller
        // always gets a status.
        try {
            val selectedAid = pickBestAid(aidList)
            
            if (selectedAid != null) {
                response.status = "SUCCESS"
                // The response holds only the chosen entry, with its index from the original list.
                response.appList = listOf(selectedAid.toAppList())
                AppLogger.log(LogConfig.helper, "AID selected: ${selectedAid.label}", "AidSelectionHandler")
            } else {
                response.status = "NO_APP"
            }
        } catch (e: Exception) {
            AppLogger.logError(LogConfig.helper, "AID selection failed", "AidSelectionHandler", e)
            response.status = "NO_APP"
        }
        
        return response
    }
}
