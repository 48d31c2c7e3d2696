/*
 * Supplies the inner content of a row: a muted SemiBold prompt about remembering the password, a
 * 5dp gap, then a bold primary-colored sign-in label, both at size 12 through the theme's normal
 * style.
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

internal object `ComposableSingletons$ForgotPasswordKt` {
    /**
     * Runs only with a RowScope receiver, so it has to be passed as the content of a Row or
     * another RowScope.
     */
    internal var lambda_1: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.if_remember_your_password),
            color = colorResource(R.color.colorTextFieldLabel),
            style = normal(12, FontWeight.SemiBold)
        )
        Spacer(Modifier.width(5.dp))
        Text(
            text = stringResource(R.string.sign_in),
            color = colorResource(R.color.colorPrimary),
            style = normal(12, FontWeight.Bold)
        )
    }
}
