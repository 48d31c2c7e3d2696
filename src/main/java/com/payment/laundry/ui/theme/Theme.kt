/*
 * Material 3 theme that wraps every screen of the app.
 */
package com.payment.laundry.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

@Composable
fun LaundryPOSApplicationTheme(content: @Composable () -> Unit) {
    // Only the primary color is set; every other color keeps the light scheme's default.
    MaterialTheme(
        colorScheme = lightColorScheme(primary = Purple40),
        content = content
    )
}
