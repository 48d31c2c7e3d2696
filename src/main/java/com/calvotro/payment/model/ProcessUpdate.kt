/*
 * Progress-report model: an open update record plus nested types. The record's message, progress,
 * parent, status and detail have private setters, while content and destination are writable
 * @JvmField fields. ProgressInfo, the element FlowPaymentSession.streamEvents emits, pairs a
 * ProcessStep with three counters. ProcessException carries a ProcessErrorCode alongside its
 * message.
 */
package com.calvotro.payment.model

import com.calvotro.core.card.DisplayDestination

open class ProcessUpdate {
    var message: String? = null
        private set
    var progress: Long = 0
        private set
    var parent: ProcessUpdate? = null
        private set
    @JvmField var content: String? = null
    var status: AcceptanceState? = null
        private set
    @JvmField var destination: DisplayDestination? = null
    var detail: String? = null
        private set

    class ProcessException(
        val errorCode: ProcessErrorCode,
        message: String?
    ) : Exception(message)

    enum class ProcessErrorCode {
        ABORTED,
        PROCESSING_ERROR,
        FIRMWARE_VERIFICATION_FAILED,
        LOW_BATTERY
    }

    /**
     * Each counter defaults to -1 when left out, so a ProgressInfo built from the step alone has
     * current, total, count and percent all at -1.
     */
    class ProgressInfo(
        val step: ProcessStep,
        val current: Int = -1,
        val total: Int = -1,
        val count: Int = -1
    ) {
        /** The update's progress in percent: the first counter of PROCESS_UPDATE steps. */
        val percent: Int get() = current

        // Keeps the given counters and ignores the last argument
        constructor(
            step: ProcessStep,
            current: Int,
            total: Int,
            count: Int,
            @Suppress("UNUSED_PARAMETER") ignored: Int
        ) : this(step, current, total, count)
    }

    enum class ProcessStep {
        CONNECTING_DEVICE,
        STARTING_PROCESS,
        DISCONNECTING_DEVICE,
        PROCESS_UPDATE,
        PROCESS_COMPLETED,
        CHECKING_FOR_UPDATE,
        NO_UPDATE
    }
}
