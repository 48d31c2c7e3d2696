package com.payment.laundry.ui.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val homeLambda1: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "BRATERIX",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}
val homeLambda2: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "PAYSTRI",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}
val homeLambda3: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "Log Out",
        color = Color.Red,
        fontSize = 18.sp,
        fontWeight = FontWeight.W500,
    )
}
/**
 * This matches homeLambda3 except that fontSize is unset, so the size comes from the surrounding
 * LocalTextStyle.
 */
val homeLambda4: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "Log Out",
        color = Color.Red,
        fontWeight = FontWeight.W500,
    )
}
/**
 * No color is given, so the text follows the content color of its container.
 */
val homeLambda5: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "Cancel",
        fontWeight = FontWeight.W500
    )
}
/**
 * Plain () -> Unit with no RowScope, so it fits slots without a receiver, such as AlertDialog
 * text.
 */
val homeLambda6: @Composable (() -> Unit) = {
    Text(
        text = "Are you sure you want to logout?",
        fontWeight = FontWeight.W500
    )
}
