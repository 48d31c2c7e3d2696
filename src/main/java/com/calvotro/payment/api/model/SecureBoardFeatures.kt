package com.calvotro.payment.api.model

/**
 * The features a board supports: none until the board's reply to [requestBytes] is applied with
 * [update], which lists the ids of the supported ones.
 */
class SecureBoardFeatures {
    private val supported = HashSet<SecureBoardFeature>()

    fun update(ids: ByteArray) {
        supported.clear()
        SecureBoardFeature.entries.filterTo(supported) { ids.contains(it.id) }
    }

    fun isSupported(feature: SecureBoardFeature): Boolean = feature in supported

    companion object {
        /** The ids of every known feature, sent to ask which of them the board has. */
        @JvmStatic
        fun requestBytes(): ByteArray = SecureBoardFeature.entries.map { it.id }.toByteArray()
    }
}
