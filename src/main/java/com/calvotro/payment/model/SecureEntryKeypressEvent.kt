/*
 * BaseEvent fixed to type SECURE_ENTRY_KEYPRESS that carries the echo text and whether the entry
 * so far is valid.
 */
package com.calvotro.payment.model

class SecureEntryKeypressEvent(val echoString: String, val validEntry: Boolean) : BaseEvent(EventType.SECURE_ENTRY_KEYPRESS)
