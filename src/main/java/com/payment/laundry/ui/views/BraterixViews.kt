/*
 * Holds the Braterix screen's button labels as composable lambdas with a RowScope receiver. That
 * is the type a Material 3 Button takes for its content slot, so a caller can pass a label
 * straight in. Most labels render white bodyLarge text, and the Clear Logs label has its own
 * styling.
 */
package com.payment.laundry.ui.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.payment.laundry.ui.theme.Purple40

/**
 * White bodyLarge text, the same style as the connect and disconnect labels below; only the
 * wording differs.
 */
val braterixScanLabel: @Composable (RowScope.() -> Unit) = {
    androidx.compose.material3.Text(
        text = "Scan for Devices",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}
val braterixDisconnectLabel: @Composable (RowScope.() -> Unit) = {
    androidx.compose.material3.Text(
        text = "Disconnect Current Device",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}
val braterixPrinterConnectLabel: @Composable (RowScope.() -> Unit) = {
    androidx.compose.material3.Text(
        text = "Printer Connect",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}

val braterixPrinterDisconnectLabel: @Composable (RowScope.() -> Unit) = {
    androidx.compose.material3.Text(
        text = "Printer Disconnect",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}
/**
 * Uses the theme's Purple40 with an explicit 18 sp size and W500 weight instead of a typography
 * style, so typography changes leave it unchanged.
 */
val braterixClearLogsLabel: @Composable (RowScope.() -> Unit) = {
    androidx.compose.material3.Text(
        text = "Clear Logs",
        color = Purple40,
        fontSize = 18.sp,
        fontWeight = FontWeight.W500,
    )
}
