/*
 * DECLINED card event that wraps a payload of any type in data.
 */
package com.calvotro.payment.model

class DeclinedResult<T>(val data: T) : CardEvent(EventType.DECLINED)
