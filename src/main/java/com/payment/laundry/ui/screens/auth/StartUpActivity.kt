/*
 * Chooses at launch between the home screen and the auth flow: a stored isLogin flag starts
 * HomeActivity and finishes, otherwise a Compose navigation graph of sign-in/sign-up,
 * forgot-password and reset-password screens is shown. Each screen callback validates the shared
 * AuthViewModel's input and either calls the matching view model request or shows the error in one
 * snackbar host. Request results are read back from the view model during composition and passed
 * to two handler functions, which navigate or show a message and then set the result back to null.
 */
package com.payment.laundry.ui.screens.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.payment.laundry.models.LoginItem
import com.payment.laundry.network.APIResult
import com.payment.laundry.ui.screens.home_screen.HomeActivity
import com.payment.laundry.ui.viewModels.AuthViewModel
import com.payment.laundry.ui.views.AppLoader
import com.payment.laundry.utils.Preferences
import com.payment.laundry.utils.SnackBarController
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@AndroidEntryPoint
class StartUpActivity :  Hilt_StartUpActivity() {
    /**
     * Hilt fills this during super.onCreate, so it must not be read before that call.
     */
    @Inject
    lateinit var preferences: Preferences
    /**
     * Activity-scoped, and passed into Navigation explicitly so all three auth screens and the
     * response handlers share this one instance.
     */
    private val authViewModel: AuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val coroutineScope = rememberCoroutineScope()
            // Checked inside setContent, so it is evaluated during composition; when true, nothing
            // is drawn and the activity hands off to HomeActivity.
            if (preferences.getBoolean("isLogin")) {
                Intent(
                    this@StartUpActivity,
                    HomeActivity::class.java
                ).run {
                    startActivity(this)
                }
                // Finishing removes this activity from the back stack, so Back from home does not
                // land on the auth screens.
                finish()
            } else {
                Navigation(
                    this@StartUpActivity, coroutineScope, authViewModel
                )

            }
        }
    }
}

/**
 * The Box stacks its children in order, so the snackbar column and then AppLoader draw over the
 * current screen.
 */
@Composable
fun Navigation(
    context: Context,
    scope: CoroutineScope,
    model: AuthViewModel = hiltViewModel()
) {
    val navController = rememberNavController()
    // A new SnackBarController is built on every composition, while the host state is remembered
    // so a snackbar being shown survives recomposition.
    val snackBarController = SnackBarController(scope)
    val snackBarHostState = remember { SnackbarHostState() }

    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        NavHost(
            navController = navController,
            startDestination = "signInSignUp",
        ) {
            composable("signInSignUp") {
                SignInSignUp(
                    model,
                    scope,
                    navigateTo = { navigate -> navController.navigate(navigate) },
                    onSignInClick = {
                        val (isValidated: Boolean, error: String) = signInValidateControls(
                            context,
                            model
                        )
                        if (isValidated) {
                            // The login result arrives through getSignInData and is handled by
                            // handleSignInSignUpResponse below.
                            model.userLogin()
                        } else {
                            snackBarController.scope.launch {
                                snackBarController.showSnackBar(snackBarHostState, error)
                            }
                        }
                    },
                    onSignUpClick = {
                        val (isValidated: Boolean, error: String) = signUpValidateControls(
                            context,
                            model
                        )
                        if (isValidated) {
                            // The registration result arrives through getSignUpData.
                            model.userRegistration()
                        } else {
                            snackBarController.scope.launch {
                                snackBarController.showSnackBar(snackBarHostState, error)
                            }
                        }
                    })
            }
            // changeRoute(true) means go back to sign-in and changeRoute(false) means submit the
            // email; the stored email is validated before either branch runs.
            composable(route = "forgotPassword") {
                ForgotPassword(
                    model,
                    changeRoute = { isSignUp ->
                        val (isValidated: Boolean, error: String) = forgotPasswordValidateControls(
                            context,
                            model.getGetForgotPasswordEmail().value!!
                        )
                        if (isSignUp) {
                            navController.popBackStack()
                        } else if (isValidated) {
                            model.forgotPassword()
                        } else {
                            snackBarController.scope.launch {
                                snackBarController.showSnackBar(snackBarHostState, error)
                            }
                        }
                    }
                )
            }
            // The callback named navController does not navigate; it submits the reset after
            // validating the code, new password and confirmation held in the view model.
            composable(route = "resetPassword") {
                ResetPassword(
                    model,
                    navController = {
                        val (isValidated: Boolean, error: String) = resetPasswordValidateControls(
                            context,
                            model.getGetVerificationCode().value!!,
                            model.getGetResetNewPassword().value!!,
                            model.getGetResetConfirmPassword().value!!
                        )
                        if (isValidated) {
                            model.resetPassword()
                        } else {
                            snackBarController.scope.launch {
                                snackBarController.showSnackBar(snackBarHostState, error)
                            }
                        }
                    }
                )
            }

        }
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            SnackbarHost(snackBarHostState)
        }
        // Drawn last in the Box, so the loader covers the screens and the snackbar while
        // isShowLoading is true.
        AppLoader(isShowLoading = model.isShowLoading())

        // observeAsState makes a new sign-up or sign-in value recompose Navigation and reach the
        // handler; the final flag picks which result is cleared afterwards.
        handleSignInSignUpResponse(
            model,
            context,
            scope,
            model.getGetSignUpData().observeAsState().value,
            snackBarController,
            snackBarHostState,
            false
        )
        handleSignInSignUpResponse(
            model,
            context,
            scope,
            model.getGetSignInData().observeAsState().value,
            snackBarController,
            snackBarHostState,
            true
        )
        // Passing a route selects the forgot-password mode; the second call omits it, which
        // selects the reset mode.
        handlePasswordResponse(
            model,
            navController,
            "resetPassword",
            model.getGetForgotPasswordData(),
            snackBarController,
            snackBarHostState
        )
        handlePasswordResponse(
            model,
            navController,
            data = model.getGetResetPasswordData(),
            snackBarController = snackBarController,
            snackBarHostState = snackBarHostState
        )
    }
}

/**
 * On success it starts HomeActivity from a coroutine and finishes, so context has to be the
 * StartUpActivity itself for the casts to hold; any other result is shown as an error message.
 */
fun handleSignInSignUpResponse(
    authViewModel: AuthViewModel,
    context: Context,
    scope: CoroutineScope,
    data: APIResult<LoginItem>?,
    snackBarController: SnackBarController,
    snackBarHostState: SnackbarHostState,
    isSignIn: Boolean
) {
    // A null value means no result is pending, so nothing happens.
    data?.let {
        when (data) {
            is APIResult.Success -> {
                scope.launch {
                    val intent = Intent(context, HomeActivity::class.java).apply {
                    }
                    (context as StartUpActivity).startActivity(intent)
                    (context as StartUpActivity).finish()
                }
            }
            else -> {
                snackBarController.scope.launch {
                    // Treats every non-Success result as APIResult.Error and expects its exception
                    // to carry a message.
                    val msg = (data as APIResult.Error).exception.message!!
                    snackBarController.showSnackBar(snackBarHostState, msg)
                }
            }
        }
        // Resetting the consumed result keeps the next recomposition from starting home or showing
        // the message again.
        if (isSignIn)
            authViewModel.setSignInData(null)
        else
            authViewModel.setSignUpData(null)
    }
}

/**
 * routeName is the mode switch: non-null is the forgot-password flow, which navigates to that
 * route on success and clears the forgot-password result; null is the reset flow, which pops back
 * and clears the reset result.
 */
fun handlePasswordResponse(
    authViewModel: AuthViewModel,
    navController: NavHostController,
    routeName: String? = null,
    data: APIResult<String>?,
    snackBarController: SnackBarController,
    snackBarHostState: SnackbarHostState,
) {
    data?.let {
        when (data) {
            is APIResult.Success -> {
                // The success payload is itself the message shown to the user.
                snackBarController.scope.launch {
                    snackBarController.showSnackBar(snackBarHostState, data.data)
                }
                if (routeName != null) {
                    navController.navigate(routeName)
                    authViewModel.setForgotPasswordData(null)
                } else {
                    // inclusive = false keeps signInSignUp, so a stack of signInSignUp,
                    // forgotPassword, resetPassword becomes just signInSignUp.
                    navController.popBackStack(route = "signInSignUp", inclusive = false)
                    authViewModel.setResetPasswordData(null)
                }
            }
            else -> {
                snackBarController.scope.launch {
                    val msg = (data as APIResult.Error).exception.message!!
                    snackBarController.showSnackBar(snackBarHostState, msg)
                }
                // On failure the matching result is cleared without navigating, which leaves the
                // user on the current screen to retry.
                if (routeName != null)
                    authViewModel.setForgotPasswordData(null)
                else
                    authViewModel.setResetPasswordData(null)
            }
        }
    }
}
