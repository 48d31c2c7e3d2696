/*
 * Sealed set of card reader statuses, some carrying reader info, a reader type or an integer
 * firmware update progress, with isConnected classifying them.
 */
package com.calvotro.sdk.gosdk.cs.model

sealed class CardReaderStatus {

    object CheckingForUpdate: CardReaderStatus()
    object RkiInProgress: CardReaderStatus()
    object Connecting: CardReaderStatus()
    data class Connected(val readerInfo: ReaderInfo): CardReaderStatus()
    data class Ready(val readerInfo: ReaderInfo): CardReaderStatus()
    object UpdateComplete: CardReaderStatus()
    data class ResetInProgress(val readerType: ReaderInfo.ReaderType): CardReaderStatus()
    data class Disconnected(val readerInfo: ReaderInfo): CardReaderStatus()
    data class Deleted(val readerInfo: ReaderInfo): CardReaderStatus()
    data class SpFirmwareUpdateInProgress(val progress: Int): CardReaderStatus()
    data class BleFirmwareUpdateInProgress(val progress: Int): CardReaderStatus()
    data class BatteryPercentChanged(val readerInfo: ReaderInfo): CardReaderStatus()

    /**
     * Checks if the current CardReaderStatus states mean the card reader is connected
     */
    fun isConnected(): Boolean {
        /**
         * Every status except Disconnected and Deleted counts as connected, including Connecting,
         * CheckingForUpdate, ResetInProgress and both firmware updates; for example, Connecting
         * returns true.
         */
        return this !is Disconnected && this !is Deleted
    }
}
