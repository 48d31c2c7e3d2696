package com.payment.laundry.ui.views

/**
 * Turns a per-item key function into a lookup by position in a fixed list.
 */
internal class PrinterItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
