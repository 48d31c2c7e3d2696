/*
 * Shows a forgot-password screen where the user types an email address and then taps either a
 * reset button or a sign-up link. The typed text is kept in saveable local state that feeds the
 * text field. Each change the field reports is also sent to the AuthViewModel, so both hold the
 * same value. Neither action navigates on its own: both call the caller's changeRoute, with false
 * for reset and true for sign-up. The Done key on the keyboard only hides the software keyboard.
 */
package com.payment.laundry.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.payment.laundry.R
import com.payment.laundry.ui.theme.normal
import com.payment.laundry.ui.viewModels.AuthViewModel
import com.payment.laundry.ui.views.AppButton
import com.payment.laundry.ui.views.AppTextField
import java.util.Locale

/**
 * The model defaults to the instance that hiltViewModel supplies for the current navigation scope,
 * so callers usually pass only changeRoute, though a caller can also supply its own model.
 */
@Composable
fun ForgotPassword(
    model: AuthViewModel = hiltViewModel(),
    changeRoute: (Boolean) -> Unit
) {

    // The saved state survives recomposition and configuration changes, and starts empty when
    // the screen first enters composition.
    val email = rememberSaveable {
        mutableStateOf("")
    }

    val focusManager = LocalFocusManager.current
    // This can be null when no software keyboard controller is available in the composition, which
    // is why onDone uses a safe call and then does nothing.
    val keyboardController = LocalSoftwareKeyboardController.current

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart

    ) {

        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {

            Column(
                modifier = Modifier
                    .padding(horizontal = 30.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 40.dp), contentAlignment = Alignment.TopCenter

                ) {

                    PaddingValues(15.dp)

                }

                Row(
                    modifier = Modifier.padding(top = 60.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(R.string.dont_worry_we_got_you),
                        style = normal(
                            25,
                            FontWeight.Bold
                        )
                    )
                }

                Text(
                    text = stringResource(R.string.forgot_password),
                    style = normal(
                        15,
                        FontWeight.Light
                    )
                )

                // The two spacers and the weighted spacer inside this column lay out the form,
                // then any leftover space, then the sign-up link and a 20dp bottom gap.
                Column(horizontalAlignment = Alignment.CenterHorizontally) {

                    Spacer(
                        modifier = Modifier
                            .height(60.dp)
                    )

                    Box(
                        modifier = Modifier
                            .padding(horizontal = 30.dp),
                        contentAlignment = Alignment.TopStart
                    ) {

                        // Scrolling lets the label, field and button move into view when they do
                        // not fit, for example while the keyboard covers part of the screen;
                        // rememberScrollState keeps the offset across recompositions.
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                            modifier = Modifier.verticalScroll(rememberScrollState())
                        ) {

                            Text(
                                text = stringResource(R.string.email_address_label),
                                color = colorResource(
                                    id = R.color.colorTextFieldLabel
                                ),
                                style = normal()
                            )

                            // The field shows email.value, so the state write inside
                            // onValueChanged is what makes typed characters appear. The callback
                            // is remembered with model as its key, so the same lambda is reused
                            // until the model instance changes.
                            AppTextField(
                                value = email.value,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Email,
                                    imeAction = ImeAction.Done,
                                ),
                                onValueChanged = remember(model) {
                                    { it: String ->
                                        email.value = it
                                        // This runs after the local write on every edit, so the
                                        // view model always gets the latest text, including an
                                        // empty string when the field is cleared.
                                        model.setForgotPasswordEmail(it)
                                    }
                                },
                                onDone = remember(keyboardController) {
                                    { keyboardController?.hide() }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp)
                            )

                            Spacer(modifier = Modifier.height(20.dp))

                            // The label is uppercased with the device's default locale, so the
                            // result depends on the language: "reset" becomes "RESET", while a
                            // Turkish locale turns a dotted i into a dotted capital İ.
                            AppButton(
                                text = stringResource(R.string.reset).uppercase(Locale.getDefault()),
                                onClicked = remember(changeRoute) { { changeRoute(false) } },
                                modifier = Modifier.fillMaxWidth()
                            )

                        }

                    }

                    // In a Column, weight(1F) gives this spacer whatever height the siblings
                    // leave, which pushes the link toward the bottom when the column's height is
                    // bounded.
                    Spacer(modifier = Modifier.weight(1F))

                    // The remembered click lambda is rebuilt only when the caller passes a
                    // different changeRoute, and then it calls changeRoute with true.
                    TextButton(
                        onClick = remember(changeRoute) { { changeRoute(true) } }
                    ) {
                        Text(
                            text = buildAnnotatedString {
                                // This text is hard-coded rather than read from resources. The
                                // leading space in " Sign up" separates the plain part from the
                                // blue part.
                                append("Don't have an account?")
                                withStyle(style = SpanStyle(color = Color.Blue)) {
                                    append(" Sign up")
                                }
                            }
                        )
                    }

                    Spacer(modifier = Modifier.height(20.dp))

                }
            }

        }

    }

}
