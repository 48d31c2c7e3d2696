/*
 * Card holder record whose equality and hash rest only on name; firstName, lastName, title and
 * suffix play no part in either.
 */
package com.calvotro.payment.model

class CardHolderInfo private constructor(
    name: String?
) {

    var firstName: String? = null
    var lastName: String? = null
    var title: String? = null
    var suffix: String? = null
    var name: String? = name

    /**
     * Public no-arg constructor; name starts null, so hashCode gives 0.
     */
    constructor() : this(null)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CardHolderInfo) return false
        if (name != other.name) return false
        return true
    }

    /**
     * name is a var, so changing it after the object is stored in a hash set or map changes its
     * hash.
     */
    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "CardHolderInfo(name=$name)"
    }


}
