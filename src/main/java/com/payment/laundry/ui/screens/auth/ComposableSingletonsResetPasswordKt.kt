/*
 * Supplies the inner content of a row: a muted SemiBold note that the verification code did not
 * arrive, a 5dp gap, then a bold primary-colored resend label, both at size 12 through the theme's
 * normal style.
 */
package com.payment.laundry.ui.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.payment.laundry.R
import com.payment.laundry.ui.theme.normal

internal object `ComposableSingletons$ResetPasswordKt` {
    /**
     * Held in a var on a singleton object, so reassigning it changes what every later reader of
     * lambda_1 gets.
     */
    internal var lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.dont_receive_verification_code),
            color = colorResource(R.color.colorTextFieldLabel),
            style = normal(12, FontWeight.SemiBold)
        )
        Spacer(Modifier.width(5.dp))
        Text(
            text = stringResource(R.string.resend_it),
            color = colorResource(R.color.colorPrimary),
            style = normal(12, FontWeight.Bold)
        )
    }
}
