/*
 * Card event of type CARD_DETECTED carrying the SwipeMode it was raised with.
 */
package com.calvotro.payment.model

class CardDetected(val swipeMode: SwipeMode):  CardEvent(EventType.CARD_DETECTED)
