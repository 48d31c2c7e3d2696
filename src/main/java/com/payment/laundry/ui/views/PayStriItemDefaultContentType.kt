/*
 * A content-type function that ignores its item and always returns null.
 */
package com.payment.laundry.ui.views

object PayStriItemDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
