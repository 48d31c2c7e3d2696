/*
 * Open base class that tags each event with the EventType passed at construction.
 */
package com.calvotro.payment.model

open class BaseEvent(val type: EventType)
