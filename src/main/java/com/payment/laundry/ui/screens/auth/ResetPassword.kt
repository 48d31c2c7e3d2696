/*
 * Renders a reset-password form with a verification code field, a new password field, a confirm
 * field and a submit button. Each field keeps its text in saveable local state and also hands
 * every edit to AuthViewModel through a matching setter, so the model already holds the latest
 * values when the button is pressed. Both password fields have a toggle that switches between
 * masked and plain display. Focus moves down the fields through their onDone callbacks, and the
 * last field hides the soft keyboard. Submitting only invokes the navController callback, which
 * does nothing by default.
 */
package com.payment.laundry.ui.screens.auth

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.payment.laundry.R
import com.payment.laundry.ui.theme.normal
import com.payment.laundry.ui.viewModels.AuthViewModel
import com.payment.laundry.ui.views.AppButton
import com.payment.laundry.ui.views.AppTextField
import java.util.Locale

/**
 * hiltViewModel resolves an AuthViewModel scoped to the current ViewModelStoreOwner, so screens
 * sharing that owner get the same instance. navController is a plain callback rather than a
 * navigation object, and the caller decides what happens after submit.
 */
@Composable
fun ResetPassword(
    model: AuthViewModel = hiltViewModel(),
    navController: () -> Unit = {},
) {
    // rememberSaveable keeps these values across recompositions and configuration changes, like
    // the copies written into the model, which are the ones held by the ViewModel.
    var verificationCode by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }
    var confirmPassword by rememberSaveable { mutableStateOf("") }
    // The visibility flags use plain remember. After a configuration change they reset to false,
    // so both passwords come back masked while the typed text is restored.
    var newPasswordVisibility by remember { mutableStateOf(false) }
    var confirmPasswordVisibility by remember { mutableStateOf(false) }

    // The focus manager drives the field-to-field moves in the onDone callbacks below.
    val focusManager = LocalFocusManager.current
    // The controller's type is nullable, which is why the last field's onDone hides the keyboard
    // through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current

    // The outer Box fills the screen and anchors its content at the top-start corner.
    Box(modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart) {
        Column {
            // The 30dp horizontal inset matches the inset of the form box below, so the header
            // text and the fields share a left edge.
            Column(modifier = Modifier
                .padding(horizontal = 30.dp)) {
                Box(modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 40.dp), contentAlignment = Alignment.TopCenter) {
                    val innerPadding = PaddingValues(15.dp)
                }
                // The title sits 60dp below the header block's top. It reuses the forgot_password
                // string, and the line under it asks for the verification code.
                Row(modifier = Modifier.padding(top = 60.dp)) {
                    Text(text = stringResource(id = R.string.forgot_password),
                        fontFamily = FontFamily.Default,
                        style = normal(25, FontWeight.Bold))
                }
                Text(text = stringResource(id = R.string.please_enter_verification_code),
                    fontFamily = FontFamily.Default,
                    style = normal(15, FontWeight.Light))
            }

            // Children are centered horizontally, and a 30dp gap separates the form from the
            // header text.
            Column(
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(30.dp))
                Box(
                    modifier = Modifier.padding(horizontal = 30.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The form scrolls vertically, and rememberScrollState keeps its position.
                    // This keeps the lower fields and the button reachable when the content is
                    // taller than the space it gets, for example while the keyboard is open.
                    Column(
                        modifier = Modifier.verticalScroll(rememberScrollState())
                    ) {

                        Text(text = stringResource(id = R.string.verification_code_label),
                            color = colorResource(id = R.color.colorTextFieldLabel),
                            style = normal())
                        // No keyboardOptions are passed, so the keyboard type and IME action are
                        // whatever AppTextField defaults to. Its onDone moves focus down to the
                        // new password field.
                        AppTextField(
                            value = verificationCode,
                            onValueChanged = {
                                verificationCode = it
                                model.setVerificationCode(it)
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            onDone = {
                                focusManager.moveFocus(FocusDirection.Down)
                            }
                        )
                        Spacer(modifier = Modifier.height(20.dp))
                            Text(text = stringResource(id = R.string.new_password_label),
                                color = colorResource(id = R.color.colorTextFieldLabel),
                                style = normal())
                        // Each edit updates local state first and then calls setResetNewPassword,
                        // so the on-screen value and the model's copy stay in step. The trailing
                        // IconButton flips newPasswordVisibility, and that flag picks both the
                        // icon drawable and the transformation. PasswordVisualTransformation masks
                        // every character, while VisualTransformation.None shows the text, and
                        // only the display changes, never the stored value. ImeAction.Next
                        // together with an onDone that moves focus down passes input on to the
                        // confirm field.
                        AppTextField(
                            value = newPassword,
                            onValueChanged = {
                                newPassword = it
                                model.setResetNewPassword(it)
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            trailingIcon = {
                                IconButton(onClick = {
                                    newPasswordVisibility = !newPasswordVisibility
                                }) {
                                    Icon(
                                        painter = painterResource(
                                            id = if (newPasswordVisibility) R.drawable.ic_password_visible_on else R.drawable.ic_password_visible_off
                                        ),
                                        contentDescription = null
                                    )
                                }
                            },
                            visualTransformation = if (newPasswordVisibility) VisualTransformation.None else PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Next
                            ),
                            onDone = {
                                focusManager.moveFocus(FocusDirection.Down)
                            }
                        )

                        Spacer(modifier = Modifier.height(20.dp))
                        Text(text = stringResource(id = R.string.confirm_password_label),
                            color = colorResource(id = R.color.colorTextFieldLabel),
                            style = normal())
                        // The confirm field mirrors the new password field but has its own
                        // visibility flag, so revealing one password leaves the other masked. It
                        // ends the focus chain: with ImeAction.Done, its onDone hides the keyboard
                        // instead of moving focus.
                        AppTextField(
                            value = confirmPassword,
                            onValueChanged = {
                                confirmPassword = it
                                model.setResetConfirmPassword(it)
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            trailingIcon = {
                                IconButton(onClick = {
                                    confirmPasswordVisibility = !confirmPasswordVisibility
                                }) {
                                    Icon(
                                        painter = painterResource(
                                            id = if (confirmPasswordVisibility) R.drawable.ic_password_visible_on else R.drawable.ic_password_visible_off
                                        ),
                                        contentDescription = null
                                    )
                                }
                            },
                            visualTransformation = if (confirmPasswordVisibility) VisualTransformation.None else PasswordVisualTransformation(),
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Password,
                                imeAction = ImeAction.Done
                            ),
                            onDone = {
                                keyboardController?.hide()
                            }
                        )

                        Spacer(modifier = Modifier.height(20.dp))
                        // The label is upper-cased with the device's default locale. The click
                        // only invokes navController, because the entered values already reached
                        // the model through the onValueChanged handlers.
                        AppButton(
                            text = stringResource(id = R.string.submit).uppercase(Locale.getDefault()),
                            modifier = Modifier.fillMaxWidth(),
                            onClicked = { navController() }
                        )
                    }
                }
                // The weighted Spacer takes whatever height is left in this column, which places
                // the TextButton and the final 20dp gap below it.
                Spacer(modifier = Modifier.weight(1f))
                TextButton(onClick = {}) {

                }
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }
}
