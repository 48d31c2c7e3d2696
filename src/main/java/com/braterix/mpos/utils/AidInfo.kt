package com.braterix.mpos.utils

import com.tortebex.easylink.model.AppSelectResponse
import java.util.Locale

/**
 * 🪙 Data class holding AID (Application Identifier) information
 *
 * @param label Display name of the AID (e.g., "VISA CREDIT", "MASTERCARD DEBIT")
 * @param aid Actual AID hex string (e.g., "A0000000031010")
 * @param index Original index from selection list
 */
data class AidInfo(
    val label: String,
    val aid: String,
    val index: Int
) {
    
    /**
     * Check if this AID is for VISA
     * VISA AIDs typically start with A000000003
     */
    fun isVisa(): Boolean {
        // The AID brand decides the result. The label is read only if the lookup throws, so a
        // non-Visa or empty AID gives false whatever the label says.
        try {
            val cardType = aid.getCardTypeFromAid()
            return cardType == CardBrand.VISA
        } catch (e: Exception) {
            // Fallback to label check
        }
        return label.uppercase().contains("VISA")
    }
    
    /**
     * Check if this AID is for VISA Credit
     * Common Visa Credit AIDs: A0000000031010
     */
    fun isCredit(): Boolean {
        // Only Visa entries can count as credit, so a credit label on another brand is ignored.
        if (!isVisa()) return false
        
        val labelUpper = label.uppercase()
        val aidUpper = aid.uppercase()
        
        // Check by AID first (more reliable)
        if (aidUpper == "A0000000031010") return true
        
        // Check by label
        return (labelUpper.contains("CREDIT") || labelUpper.contains("VISA CR")) && !isDebit()
    }
    
    /**
     * Check if this AID is for VISA Debit
     * Common Visa Debit AIDs: A0000000032010, A0000000980840
     */
    fun isDebit(): Boolean {
        if (!isVisa()) return false
        
        val labelUpper = label.uppercase()
        val aidUpper = aid.uppercase()
        
        // Check by AID first (more reliable)
        if (aidUpper == "A0000000032010" || aidUpper == "A0000000980840") return true
        
        // Check by label
        return labelUpper.contains("DEBIT") || 
               labelUpper.contains("ELECTRON") || 
               labelUpper.contains("INTERLINK")
    }
    
    /**
     * Convert to AppSelectResponse.AppList for return
     */
    fun toAppList(): AppSelectResponse.AppList {
        // Only the label and the original index are carried over; the AID string is not.
        return AppSelectResponse.AppList().apply {
            appLabel = label
            appIndex = index
        }
    }
}
