package com.calvotro.reader.emv.amadis.error

/** The reader ended a kernel request with [status] instead of a result. */
class ReaderException(val status: ReaderResponse.ReaderStatus, message: String? = null) : Exception(message ?: status.name)
