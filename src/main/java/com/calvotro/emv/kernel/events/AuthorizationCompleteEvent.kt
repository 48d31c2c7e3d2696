package com.calvotro.emv.kernel.events

/**
 * Posted once the host's authorization response has been handed to the kernel.
 */
class AuthorizationCompleteEvent
