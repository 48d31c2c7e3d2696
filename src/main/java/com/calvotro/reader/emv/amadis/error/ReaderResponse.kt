package com.calvotro.reader.emv.amadis.error

/** The reader's answer to a kernel request. */
class ReaderResponse(val status: ReaderStatus) {
    enum class ReaderStatus {
        OK,
        CANCELED
    }
}
