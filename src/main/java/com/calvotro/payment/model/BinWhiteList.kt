/*
 * Open card event of type BIN_WHITE_LIST with mutable, nullable bin and binRange.
 */
package com.calvotro.payment.model

open class BinWhiteList : CardEvent(EventType.BIN_WHITE_LIST) {
    var bin: String? = null
    var binRange: String? = null
}
