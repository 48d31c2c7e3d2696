/*
 * Declares an empty object with no members or state.
 */
package com.calvotro.payment.data.singleton

object SingletonHolder
