/*
 * Block cipher modes, each carrying a two-character code string in byteValue.
 */
package com.braterix.mpos.models

enum class EncryptionMethod(val byteValue: String) {
    ECB("01"), CBC("03")
}
