/*
 * Wraps a Material 3 TextField as a single-line, rounded input whose text belongs to the caller:
 * value comes in, and each accepted edit goes back out through onValueChanged. An optional
 * maxLength filters edits before they reach the caller, and the keyboard's action key calls the
 * optional onDone. Background and cursor colors come from app resources, and the underline
 * indicator is transparent in every state.
 */
package com.payment.laundry.ui.views

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.payment.laundry.R
import com.payment.laundry.ui.theme.textFieldInput

@Composable
fun AppTextField(
    value: String,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = MutableInteractionSource(),
    maxLength: Int? = null,
    placeholder: @Composable (() -> Unit)? = null,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions(
        capitalization = KeyboardCapitalization.Words,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next
    ),
    leadingIcon: @Composable() (() -> Unit)? = null,
    trailingIcon: @Composable() (() -> Unit)? = null,
    onValueChanged: (String) -> Unit,
    onDone: (() -> Unit)? = null,
    modifier: Modifier,
) {
    // The field only shows what value holds, so an edit appears on screen only after the caller
    // stores it and passes it back.
    TextField(
        value = value,
        onValueChange = {
            if (maxLength != null) {
                // With maxLength 4 and "abcd" shown, typing "e" yields "abcde" (length 5), which
                // is dropped whole, so the text stays "abcd"; a paste that overshoots is ignored
                // rather than cut short.
                if (it.length <= maxLength) {
                    onValueChanged(it)
                }
            } else {
                // With no limit, every edit goes straight to the caller.
                onValueChanged(it)
            }
        },
        modifier = modifier,
        enabled = enabled,
        textStyle = textFieldInput,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = KeyboardActions(
            onAny = {
                if (onDone != null) {
                    // onAny runs for whatever IME action the keyboard reports, which is Next by
                    // default, so onDone fires on that key too and not only on Done.
                    onDone()
                }
            }
        ),
        singleLine = true,
        interactionSource = interactionSource,
        shape = RoundedCornerShape(8.dp),
        colors = TextFieldDefaults.colors(
            focusedContainerColor = colorResource(id = R.color.colorBgTextField),
            unfocusedContainerColor = colorResource(id = R.color.colorBgTextField),
            cursorColor = colorResource(id = R.color.colorAccent),
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
            disabledIndicatorColor = Color.Transparent
        )
    )
}
