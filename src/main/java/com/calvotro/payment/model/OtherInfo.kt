/*
 * Mutable holder for read card details (account, expiry, holder name, track data, key serial
 * number, status and encrypted data). Only the two constructor track fields define its identity.
 */
package com.calvotro.payment.model

class OtherInfo (
    var sredDataTrack1: String? = null,
    var sredDataTrack2: String? = null
){
    var pan: String? = null
    var expiry: String? = null
    var cardholderName: String? = null
    var serviceCode: String? = null
    var discretionaryData: String? = null

    var ksn: String? = null // key serial number
    var track1Data: String? = null
    var track2Data: String? = null
    var status: Byte? = null

    var encryptedData: String? = null

    /**
     * Only sredDataTrack1 and sredDataTrack2 are compared. Two instances that differ only in pan,
     * track data or any other body field still count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OtherInfo) return false

        if (sredDataTrack1 != other.sredDataTrack1) return false
        if (sredDataTrack2 != other.sredDataTrack2) return false

        return true
    }

    /**
     * Both hashed fields are vars, so changing either one after storing the object in a hash set
     * or map changes its hash, and the stored entry can no longer be found by lookup.
     */
    override fun hashCode(): Int {
        var result = sredDataTrack1?.hashCode() ?: 0
        result = 31 * result + (sredDataTrack2?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OtherInfo(sredDataTrack1=$sredDataTrack1, sredDataTrack2=$sredDataTrack2)"
    }

}
