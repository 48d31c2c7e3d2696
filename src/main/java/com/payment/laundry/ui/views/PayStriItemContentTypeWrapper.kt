/*
 * Turns a list index into that item's content type by applying contentType to items[index].
 */
package com.payment.laundry.ui.views

class PayStriItemContentTypeWrapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
