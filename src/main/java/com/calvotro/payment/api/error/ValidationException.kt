/*
 * Another bare exception: no message, no cause, identified only by class.
 */
package com.calvotro.payment.api.error

class ValidationException : Exception()
