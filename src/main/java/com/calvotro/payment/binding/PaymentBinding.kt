/*
 * Declares a ConfigurationService subtype that adds no members of its own.
 */
package com.calvotro.payment.binding

import com.calvotro.sdk.v3.payment.client.service.ConfigurationService

interface PaymentBinding : ConfigurationService
