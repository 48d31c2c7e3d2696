/*
 * Every instance has the same fixed retry-later message; no cause or extra data is kept.
 */
package com.calvotro.payment.api.error

class DeviceConnectionException : Exception("Unable to connect to device, Please try again later.")
