/*
 * Groups a build flavor with an optional hash and an optional byte payload. Equality, hashing and
 * text output all use the bytes' contents, not the array reference.
 */
package com.calvotro.payment.model

class OtaInfo(
    val buildFlavor: ConnectionInfo.BuildFlavor,
    val hash: String?,
    val otaContent: ByteArray?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OtaInfo) return false

        if (buildFlavor != other.buildFlavor) return false
        if (hash != other.hash) return false
        // Array == in Kotlin compares references; Arrays.equals compares element by element, so
        // two separately loaded copies of the same bytes match, and null equals null.
        if (!java.util.Arrays.equals(otaContent, other.otaContent)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = buildFlavor.hashCode()
        result = 31 * result + (hash?.hashCode() ?: 0)
        // contentHashCode keeps the hash in line with the content-based equals above; a null array
        // adds 0.
        result = 31 * result + (otaContent?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OtaInfo(buildFlavor=$buildFlavor, hash=$hash, otaContent=${otaContent?.contentToString()})"
    }


}
