/*
 * Key function that returns null for every element, so no item is given its own key.
 */
package com.payment.laundry.ui.views

internal object PrinterItemNullKey : (Any?) -> Nothing? {
    override fun invoke(element: Any?): Nothing? = null
}
