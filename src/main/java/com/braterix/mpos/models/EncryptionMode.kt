/*
 * Encryption schemes, each tagged with a two-character code in byteValue.
 */
package com.braterix.mpos.models

enum class EncryptionMode(val byteValue: String) {
    DUKPT("04"), TDES("01")


}
