/*
 * Turns a per-item content type function into a lookup by position, so index 2 returns
 * contentType(items[2]).
 */
package com.payment.laundry.ui.views

internal class PrinterItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
