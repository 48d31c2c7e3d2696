/*
 * Eight-byte feature bitmap in which a FeatureFlag's ordinal is its bit index, so reordering that
 * enum moves every flag's bit. An instance starts with all bits clear until setFeatures copies in
 * an array of exactly eight bytes. The companion builds a default bitmap once and hands out
 * copies.
 */
package com.calvotro.payment.model

import java.security.InvalidParameterException

class FeatureFlags {
    private val length = FLAGS_LENGTH
    private val features = ByteArray(length)

    fun setFeatures(bs: ByteArray) {
        if (bs.size != length) {
            throw InvalidParameterException("Invalid length for SB features array")
        }
        bs.copyInto(features)
    }

    fun isFeatureEnabled(flag: FeatureFlag): Boolean =
        isBitSet(features, flag.ordinal)

    companion object FeatureFlagsUtil {
        private const val FLAGS_LENGTH = 8

        private val defaultFlags = ByteArray(FLAGS_LENGTH)

        init {
            // Every ReservedStatus ordinal is set in the default flags
            ReservedStatus.values().forEach { feature -> setBit(defaultFlags, feature.ordinal) }
        }

        fun cloneDefaultFlags(): ByteArray = defaultFlags.copyOf()

        private fun setBit(bs: ByteArray, i: Int) {
            if (i < 0 || i > (bs.size shl 3) - 1) {
                throw InvalidParameterException("Feature index out of bounds")
            }
            // Index 10 maps to byte 10 shr 3 = 1 and mask 128 shr 2 = 32 (0x20); index 0 is the
            // top bit of byte 0; valid indices run from 0 to 63.
            bs[i shr 3] = (bs[i shr 3].toInt() or (128 shr (i and 7))).toByte()
        }

        fun isBitSet(bs: ByteArray, i: Int): Boolean {
            if (i < 0 || i > (bs.size shl 3) - 1) {
                throw InvalidParameterException("Feature index out of bounds")
            }
            return (bs[i shr 3].toInt() and (128 shr (i and 7)) != 0)
        }
    }
}
