package com.calvotro.payment.model

// The base event type is non-null, so constructing this class always fails.
class TypedEvent<T> protected constructor() : BaseEvent(null!!)
