/*
 * Holds one TLV entry; tag and value are uppercased in the default locale, null becomes an empty
 * string, and length is kept as given.
 */
package com.braterix.mpos.utils

import java.util.Locale

class TlvEntry(tag: String?, length: Int, value: String?) {

    val tag: String = (tag ?: "").uppercase(Locale.getDefault())
    val length: Int = length
    val value: String = (value ?: "").uppercase(Locale.getDefault())

    override fun toString(): String {
        return "tag=[$tag],length=[$length],value=[$value]"
    }
}
