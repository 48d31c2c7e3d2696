package com.calvotro.payment.model

import com.calvotro.payment.api.session.PaymentOperations.DccRateInfo

/** The local DCC rate offered for the card, handed on as the SELECT_DCC event. */
class ResultWrapper(val dcc: DccRateInfo) : CardEvent(EventType.SELECT_DCC)
