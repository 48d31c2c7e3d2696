/*
 * Sealed base of the SDK's error kinds: each kind pairs its own code enum with a message and a
 * severity that defaults to ERROR, and sealing lets a when over CSCloverError be exhaustive
 * without an else branch.
 */
package com.calvotro.sdk.gosdk.model

/**
 * The SDK's errors: thrown inside the SDK and handed to its callers. Each kind carries its own code.
 */
sealed class CSCloverError(message: String?, val severity: Severity) : Exception(message)

class CSCloverGenericError(val code: GenericErrorCode, message: String?, severity: Severity = Severity.ERROR) :
    CSCloverError(message, severity) {
    /**
     * message here is Throwable's, so a null message prints as message=null; the other toString
     * overrides follow the same pattern.
     */
    override fun toString() = "CSCloverGenericError(code=$code, message=$message, severity=$severity)"
}

class CSCloverNetworkError(val code: NetworkErrorCode, message: String?, severity: Severity = Severity.ERROR) :
    CSCloverError(message, severity) {
    override fun toString() = "CSCloverNetworkError(code=$code, message=$message, severity=$severity)"
}

class CSCloverTransactionError(val code: TransactionErrorCode, message: String?, severity: Severity = Severity.ERROR) :
    CSCloverError(message, severity) {
    override fun toString() = "CSCloverTransactionError(code=$code, message=$message, severity=$severity)"
}

class CSCloverCardError(val code: CardErrorCode, message: String?, severity: Severity = Severity.ERROR) :
    CSCloverError(message, severity) {
    override fun toString() = "CSCloverCardError(code=$code, message=$message, severity=$severity)"
}

class CSCloverReaderError(val code: ReaderErrorCode, message: String?, severity: Severity = Severity.ERROR) :
    CSCloverError(message, severity) {
    override fun toString() = "CSCloverReaderError(code=$code, message=$message, severity=$severity)"
}
