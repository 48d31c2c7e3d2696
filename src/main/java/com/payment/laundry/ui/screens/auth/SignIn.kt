/*
 * Renders a sign-in form as a composable: an email field, a password field with a show/hide
 * toggle, a submit button and two text links. Typed text is held in local state and pushed into
 * the view model on every keystroke. This composable does not perform sign-in itself; submission,
 * navigation and tab switching are all handed to callbacks supplied by the caller. The keyboard
 * actions chain the fields: Next on the email field moves focus down, and Done on the password
 * field hides the keyboard.
 */
package com.payment.laundry.ui.screens.auth

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.payment.laundry.R
import com.payment.laundry.ui.theme.normal
import com.payment.laundry.ui.viewModels.AuthViewModel
import com.payment.laundry.ui.views.AppButton
import com.payment.laundry.ui.views.AppTextField

import java.util.Locale

/**
 * Every parameter has a default, and each default callback does nothing, so the composable can be
 * called with no arguments.
 */
@Composable
fun SignIn(
    model: AuthViewModel? = null,
    navigateTo: (route: String) -> Unit = {},
    onTabSelected: (page: Int) -> Unit = {},
    onSubmit: () -> Unit = {},
) {

    // Field text lives in this saved state and is copied into model on each change, so it survives
    // configuration changes as the model does. model is never read back.
    val emailState = rememberSaveable { mutableStateOf("") }
    val passwordState = rememberSaveable { mutableStateOf("") }
    // Unlike the text fields, visibility uses plain remember, so after a configuration change the
    // password goes back to masked while its text survives.
    val passwordVisibleState = remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // The outer column fills the height but only the inner column scrolls, so the final spacer
    // stays outside the scrolled content.
    Column(
        modifier = Modifier
            .padding(start = 20.dp, top = 20.dp, end = 20.dp)
            .fillMaxHeight(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                stringResource(R.string.email_address_label),
                color = colorResource(R.color.colorTextFieldLabel),
                style = normal()
            )
            AppTextField(
                value = emailState.value,
                visualTransformation = VisualTransformation.None,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next
                ),
                onValueChanged = remember(model) {
                    { txt: String ->
                        emailState.value = txt
                        // The wrapping lambda is remembered with model as its key, so passing a
                        // different model instance builds a new callback instead of writing into
                        // the old model.
                        model!!.setEmail(txt)
                    }
                },
                onDone = remember(focusManager) {
                    {
                        // Moving focus down reaches the next focusable item below, which in this
                        // layout is the password field.
                        focusManager.moveFocus(FocusDirection.Down)
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
            )
            Spacer(Modifier.height(20.dp))
            Text(
                stringResource(R.string.password_label),
                color = colorResource(R.color.colorTextFieldLabel),
                style = normal()
            )
            // The mask is applied only while passwordVisibleState is false; the same state also
            // drives the trailing icon and its toggle.
            AppTextField(
                value = passwordState.value,
                visualTransformation = if (passwordVisibleState.value)
                    VisualTransformation.None
                else PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = ImeAction.Done
                ),
                trailingIcon = {
                    val image = if (passwordVisibleState.value)
                        R.drawable.ic_password_visible_on
                    else R.drawable.ic_password_visible_off
                    IconButton(
                        onClick = remember {
                            { passwordVisibleState.value = !passwordVisibleState.value }
                        }
                    ) {
                        // The drawable follows the current state: visible-on while the text is
                        // shown, visible-off while it is masked. A click flips the flag, which
                        // recomposes both this icon and the field's transformation.
                        Icon(
                            painter = painterResource(id = image),
                            contentDescription = null
                        )
                    }
                },
                onValueChanged = remember(model) {
                    { txt: String ->
                        passwordState.value = txt
                        model!!.setPassword(txt)
                    }
                },
                onDone = remember(keyboardController) {
                    {
                        // The safe call skips hiding when no software keyboard controller is
                        // available.
                        keyboardController?.hide()
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
            )
            Spacer(Modifier.height(20.dp))
            // The label is uppercased with the device's default locale, so casing follows that
            // locale's rules. The click wrapper is remembered with onSubmit as its key, so a new
            // onSubmit replaces the old wrapper.
            AppButton(
                stringResource(R.string.sign_in).uppercase(Locale.getDefault()),
                onClicked = remember(onSubmit) { { onSubmit() } },
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(5.dp))
            // The route string is passed to navigateTo exactly as written; mapping it to a screen
            // is left to the caller.
            TextButton(onClick = { navigateTo("forgotPassword") }) {
                Text(stringResource(R.string.forgot_password_question_mark), style = normal())
            }
            // Page 1 of the pager is sign-up.
            TextButton(onClick = { onTabSelected(1) }) {
                Text(stringResource(R.string.sign_up).uppercase(Locale.getDefault()), maxLines = 1, style = normal())
            }
        }
        // This gap sits below the scrolling column, inside the full-height outer column.
        Spacer(Modifier.height(20.dp))
    }
}
