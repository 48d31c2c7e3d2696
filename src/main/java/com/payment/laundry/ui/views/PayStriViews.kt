/*
 * Supplies the PayStri screen's button labels as composable lambdas with a RowScope receiver, the
 * type of a Material 3 Button content slot, so each can be passed straight to a button.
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
 * These texts and styles repeat the Braterix labels, so an edit to one set does not reach the other.
 */
val payStriScanLabel: @Composable (RowScope.() -> Unit) = {
    androidx.compose.material3.Text(
        text = "Scan for Devices",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}
/**
 * White bodyLarge text like the scan label above; only the wording differs.
 */
val payStriDisconnectLabel: @Composable (RowScope.() -> Unit) = {
    androidx.compose.material3.Text(
        text = "Disconnect Current Device",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}
/**
 * The printer connect and disconnect labels share one style and differ only in their text.
 */
val payStriPrinterConnectLabel: @Composable (RowScope.() -> Unit) = {
    androidx.compose.material3.Text(
        text = "Printer Connect",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}
val payStriPrinterDisconnectLabel: @Composable (RowScope.() -> Unit) = {
    androidx.compose.material3.Text(
        text = "Printer Disconnect",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}
/**
 * Purple40 with a fixed 18 sp size and W500 weight rather than a typography style, so edits to the
 * theme typography leave it unchanged.
 */
val payStriClearLogsLabel: @Composable (RowScope.() -> Unit) = {
    androidx.compose.material3.Text(
        text = "Clear Logs",
        color = Purple40,
        fontSize = 18.sp,
        fontWeight = FontWeight.W500,
    )
}
