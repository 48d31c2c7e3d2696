/*
 * Color constants for the app theme.
 */
package com.payment.laundry.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Opaque; used as the light scheme's primary color.
 */
val Purple40 = Color(0xFF5B3F9E)
