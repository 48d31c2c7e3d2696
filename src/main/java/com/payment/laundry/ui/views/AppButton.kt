/*
 * Wraps a Material 3 Button in a composable that shows one text label and forwards each click to
 * the caller's callback. Corner radius, colors, padding and an optional border all have defaults,
 * but modifier has none, so every caller must pass one.
 */
package com.payment.laundry.ui.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.payment.laundry.R
import com.payment.laundry.ui.theme.buttonText

@Composable
fun AppButton(
    text: String,
    onClicked: () -> Unit,
    cornerRadius: Double = 8.0,
    backgroundColor: Color = colorResource(R.color.colorPrimary),
    padding: Int = 15,
    textColor: Color = Color.White,
    stroke: BorderStroke? = null,
    modifier: Modifier,
) {
    // cornerRadius and padding are plain numbers turned into dp here, so the default 15 becomes
    // 15.dp of padding on all four sides of the label.
    Button(
        onClick = {
            onClicked()
        },
        modifier = modifier,
        shape = RoundedCornerShape(cornerRadius.dp),
        colors = ButtonDefaults.buttonColors(containerColor = backgroundColor),
        border = stroke,
        contentPadding = PaddingValues(padding.dp)
    ) {
        Text(
            text = text,
            color = textColor,
            style = buttonText
        )
    }
}
