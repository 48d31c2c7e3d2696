/*
 * Bare exception with no message or cause; callers distinguish it by type alone.
 */
package com.calvotro.payment.api.error

class AbortException : Exception()
