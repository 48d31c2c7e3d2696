package com.payment.laundry.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** The app's text style at a size in sp and a weight; screens pass both or take the body size. */
fun normal(sp: Int = 14, fontWeight: FontWeight = FontWeight.Normal): TextStyle =
    TextStyle(fontSize = sp.sp, fontWeight = fontWeight)

val buttonText = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.SemiBold)

val textFieldInput = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Normal)
