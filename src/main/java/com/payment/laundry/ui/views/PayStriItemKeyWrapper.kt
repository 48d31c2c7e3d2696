/*
 * Turns a list index into that item's key via key(items[index]).
 */
package com.payment.laundry.ui.views

class PayStriItemKeyWrapper(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
