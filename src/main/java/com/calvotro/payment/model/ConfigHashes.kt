/*
 * Holds configuration hash byte arrays plus key metadata, with equals, hashCode and toString all
 * working on array contents, so two instances built from equal bytes compare equal, hash alike and
 * print their bytes.
 */
package com.calvotro.payment.model

class ConfigHashes(
    val terminal: ByteArray,
    val processing: ByteArray,
    val entryPoint: ByteArray,
    val capk: ByteArray,
    val taKeyMetadata: Int,
    val takEyModulusData: ByteArray?
){

    // Arrays are compared by content.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfigHashes) return false
        // contentEquals compares bytes; == on arrays would compare only identity, so equal copies
        // would count as different.
        if (!terminal.contentEquals(other.terminal)) return false
        if (!processing.contentEquals(other.processing)) return false
        if (!entryPoint.contentEquals(other.entryPoint)) return false
        if (!capk.contentEquals(other.capk)) return false
        if (taKeyMetadata != other.taKeyMetadata) return false
        // The nullable contentEquals counts two nulls as equal, and null against an array as
        // unequal.
        if (!takEyModulusData.contentEquals(other.takEyModulusData)) return false
        return true
    }

    override fun hashCode(): Int {
        var result = terminal.contentHashCode()
        result = 31 * result + processing.contentHashCode()
        result = 31 * result + entryPoint.contentHashCode()
        result = 31 * result + capk.contentHashCode()
        result = 31 * result + taKeyMetadata.hashCode()
        // Null modulus data adds 0, in step with equals treating two nulls as equal.
        result = 31 * result + (takEyModulusData?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // contentToString prints the elements, e.g. [1, 2]; the nullable array prints as null.
        return "ConfigHashes(terminal=${terminal.contentToString()}, processing=${processing.contentToString()}, entryPoint=${entryPoint.contentToString()}, capk=${capk.contentToString()}, taKeyMetadata=$taKeyMetadata, takEyModulusData=${takEyModulusData?.contentToString()})"
    }

}
