/*
 * Encrypted card data; tracks and emv may be null, ksn and cardholderVerification are required,
 * and the rest default, e.g. CBC with DUKPT.
 */
package com.braterix.mpos.models

data class EncryptedCardDetails(
    val deviceModel: DeviceModel = DeviceModel.PAX_D135,
    val encryptedTrack1: String?,
    val encryptedTrack2: String?,
    val encryptionMethod: EncryptionMethod = EncryptionMethod.CBC,
    val encryptionMode: EncryptionMode = EncryptionMode.DUKPT,
    val emv: String?,
    val ksn: String,
    val cardholderVerification: CardHolderVerification,
    val cardholderName: String = ""
)
