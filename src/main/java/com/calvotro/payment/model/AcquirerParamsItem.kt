/*
 * Plain value holder for an optional path, condition and value, with equality, hashing and text
 * built from all three fields, so two items with the same contents count as the same entry in sets
 * and maps.
 */
package com.calvotro.payment.model

class AcquirerParamsItem (
    val path: String?,
    val condition: Condition?,
    val value: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AcquirerParamsItem) return false

        if (path != other.path) return false
        if (condition != other.condition) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        // Nulls count as 0, so an item with all three fields null hashes to 0.
        var result = path?.hashCode() ?: 0
        result = 31 * result + (condition?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AcquirerParamsMessageItem(path=$path, condition=$condition, value=$value)"
    }


}
