/*
 * Renders a sign-up form with first name, last name, email, password and password confirmation,
 * plus a sign-up button and a link back to sign-in. Every keystroke is written twice: into
 * saveable local state that drives the text the field shows, and into the matching setter on
 * AuthViewModel, so the model holds the current input when the button fires. The composable
 * validates nothing and performs no navigation itself. It reports the sign-up tap through onSignUp
 * and the sign-in tap through onNavigate, leaving both actions to the caller. Focus moves down
 * from field to field, and the last field hides the keyboard.
 */
package com.payment.laundry.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.payment.laundry.R
import com.payment.laundry.ui.theme.normal
import com.payment.laundry.ui.viewModels.AuthViewModel
import com.payment.laundry.ui.views.AppButton
import com.payment.laundry.ui.views.AppTextField

import java.util.Locale

/**
 * Every parameter has a default, so it can be called with no arguments. However, each field
 * handler dereferences model with !!, so editing any field while model is null throws a
 * NullPointerException.
 */
@Composable
fun SignUp(model: AuthViewModel? = null, onNavigate: (Int) -> Unit = {}, onSignUp: () -> Unit = {}) {
    // Held with rememberSaveable, so values survive recomposition and recreation of the activity,
    // as the copies in the model do, but are lost when this composable leaves the composition.
    val mFirstName = rememberSaveable { mutableStateOf("") }
    val mLastName = rememberSaveable { mutableStateOf("") }
    val mEmail = rememberSaveable { mutableStateOf("") }
    val mPassword = rememberSaveable { mutableStateOf("") }
    val mConfirmPassword = rememberSaveable { mutableStateOf("") }
    // Plain remember, unlike the text values. After the activity is recreated, both passwords go
    // back to masked while their typed text is restored.
    val mPasswordVisible = remember { mutableStateOf(false) }
    val mConfirmPasswordVisible = remember { mutableStateOf(false) }

    // Both are read from composition locals. The keyboard controller can be null, which is why the
    // last field calls hide() through a safe call.
    val mFocusManager = LocalFocusManager.current
    val mKeyboardController = LocalSoftwareKeyboardController.current

    // The bottom edge has no padding. verticalScroll lets the whole form scroll when it is taller
    // than the space it is given.
    Column(
        modifier = Modifier
            .padding(start = 20.dp, top = 20.dp, end = 20.dp)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Takes 48.5% of the row width. With a 360dp row that is 174.6dp, followed by the 20dp
            // spacer. The last-name column has no width modifier and gets what remains, at most
            // 165.4dp.
            Column(
                modifier = Modifier.fillMaxWidth(0.485f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.first_name_label),
                    color = colorResource(R.color.colorTextFieldLabel),
                    style = normal()
                )
                // Local state is set first so the field shows the new text, then the model setter
                // is called so both copies stay equal. Every field below uses the same two-step
                // update.
                AppTextField(
                    value = mFirstName.value,
                    onValueChanged = { mFirstName.value = it; model!!.setFirstName(it) },
                    onDone = { mFocusManager.moveFocus(FocusDirection.Down) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                )
            }
            Spacer(modifier = Modifier.width(width = 20.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.last_name_label),
                    color = colorResource(R.color.colorTextFieldLabel),
                    style = normal()
                )
                AppTextField(
                    value = mLastName.value,
                    onValueChanged = { mLastName.value = it; model!!.setLastName(it) },
                    onDone = { mFocusManager.moveFocus(FocusDirection.Down) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                )
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = stringResource(R.string.email_address_label),
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(R.color.colorTextFieldLabel),
            textAlign = TextAlign.Start,
            style = normal()
        )
        // Uses the email keyboard type and the Next action. The first-name and last-name fields
        // pass no keyboardOptions, so they get whatever AppTextField uses by default.
        AppTextField(
            value = mEmail.value,
            onValueChanged = { mEmail.value = it; model!!.setSignUpEmail(it) },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Email,
                imeAction = ImeAction.Next
            ),
            onDone = { mFocusManager.moveFocus(FocusDirection.Down) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = stringResource(R.string.new_password_label),
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(R.color.colorTextFieldLabel),
            textAlign = TextAlign.Start,
            style = normal()
        )
        // The mask depends on mPasswordVisible, so toggling the flag recomposes the field as plain
        // or dotted text while the stored value stays unchanged.
        AppTextField(
            value = mPassword.value,
            onValueChanged = { mPassword.value = it; model!!.setSignUpPassword(it) },
            visualTransformation = if (mPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Next
            ),
            onDone = { mFocusManager.moveFocus(FocusDirection.Down) },
            trailingIcon = {
                val image = if (mPasswordVisible.value)
                    R.drawable.ic_password_visible_on
                else
                    R.drawable.ic_password_visible_off
                IconButton(onClick = { mPasswordVisible.value = !mPasswordVisible.value }) {
                    // The drawable and the IconButton read and flip the same flag, so one tap
                    // swaps both the icon and the masking on the next recomposition. Because
                    // contentDescription is null, accessibility services give the toggle no spoken
                    // label.
                    Icon(painter = painterResource(image), contentDescription = null)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
        Text(
            text = stringResource(R.string.confirm_password_label),
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(R.color.colorTextFieldLabel),
            textAlign = TextAlign.Start,
            style = normal()
        )
        // Its value goes to setConfirmPassword on its own. Nothing in this function compares it
        // with the password field.
        AppTextField(
            value = mConfirmPassword.value,
            onValueChanged = { mConfirmPassword.value = it; model!!.setConfirmPassword(it) },
            visualTransformation = if (mConfirmPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done
            ),
            // Last field: the IME action closes the keyboard instead of moving focus
            onDone = { mKeyboardController?.hide() },
            trailingIcon = {
                val image = if (mConfirmPasswordVisible.value)
                    R.drawable.ic_password_visible_on
                else
                    R.drawable.ic_password_visible_off
                IconButton(onClick = { mConfirmPasswordVisible.value = !mConfirmPasswordVisible.value }) {
                    // Same toggle pattern as the password field but driven by its own flag, so
                    // each field is unmasked independently.
                    Icon(painter = painterResource(image), contentDescription = null)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
        )
        Spacer(modifier = Modifier.height(20.dp))
        // The label is uppercased with the device's default locale. onSignUp receives no
        // arguments, so the entered values reach the caller only through the model setters they
        // were forwarded to.
        AppButton(
            text = stringResource(R.string.sign_up).uppercase(Locale.getDefault()),
            onClicked = { onSignUp() },
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(height = 8.dp))
        Column(
            Modifier.fillMaxHeight(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            // Reports 0 through onNavigate. What that number selects and the actual screen change
            // are left to the caller.
            TextButton(
                onClick = { onNavigate(0) }
            ) {
                Text(
                    text = stringResource(R.string.sign_in).uppercase(Locale.getDefault()),
                    maxLines = 1,
                    style = normal()
                )
            }
        }
    }
}
