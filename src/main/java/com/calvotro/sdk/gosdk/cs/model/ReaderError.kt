package com.calvotro.sdk.gosdk.cs.model

/** A failure of the card reader while it is set up or used. */
class ReaderError(val errorType: ErrorType, message: String?) : Exception(message) {
    enum class ErrorType {
        READER_ERROR, READER_NOT_CONNECTED, CARD_ERROR, READER_TIMEOUT, LOW_BATTERY, FIRMWARE_UPDATE_FAILED,
        RKI_EXCEPTION, READER_TAMPERED, READER_NOT_PROVISIONED
    }
}
