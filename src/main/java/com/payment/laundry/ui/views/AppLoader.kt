/*
 * Draws a modal loading overlay. AppLoader decides from one flag whether Loader is composed at
 * all. Loader fills the screen with a translucent black layer and a centered spinner in the
 * primary color. Because the layer is clickable with an empty handler and no ripple, taps land on
 * it instead of the content behind.
 */
package com.payment.laundry.ui.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.payment.laundry.R

/**
 * A spinner over a dimmed screen that takes the touches meant for the screen below it.
 */
@Composable
fun Loader() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.3f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = colorResource(R.color.colorPrimary))
    }
}

/** Shows the Loader while a request is running. */
@Composable
fun AppLoader(isShowLoading: Boolean) {
    // When false, nothing is composed, so the dim layer and its touch blocking go away together.
    if (isShowLoading) {
        Loader()
    }
}
