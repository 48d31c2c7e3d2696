/*
 * Two bare modes, COS and AUTH, with no fields or behaviour attached.
 */
package com.calvotro.payment.model

enum class ProcessMode { COS, AUTH }
