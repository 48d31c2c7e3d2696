package com.calvotro.payment.data.settings

/**
 * Marker interface with no members; it only names a type.
 */
interface EndPointAdapter
