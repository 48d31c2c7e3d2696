/*
 * Checks authentication form input in a fixed order and returns a pair of whether it is valid and
 * the message to show. The first failing check returns at once, with its text taken from string
 * resources; if every check passes, the message is "". The sign-in and sign-up checks read the
 * current values held by AuthViewModel's getters, while the forgot and reset checks take plain
 * strings.
 */
package com.payment.laundry.ui.screens.auth

import android.content.Context
import com.payment.laundry.R
import com.payment.laundry.ui.viewModels.AuthViewModel
import com.payment.laundry.utils.isEmail

/**
 * With both email and password empty, only the email message comes back, because the email check
 * runs first.
 */
fun signInValidateControls(
    context: Context, authViewModel: AuthViewModel
): Pair<Boolean, String> {
    // The !! throws if the getter holds no value yet, so the fields must be set before this is
    // called.
    if ((authViewModel.getGetEmail().value!!.isEmpty())) {
        return Pair(false, context.getString(R.string.please_add_email_error))
    }
    if (!authViewModel.getGetEmail().value!!.isEmail()) {
        return Pair(false, context.getString(R.string.please_add_valid_email_error))
    }
    if ((authViewModel.getGetPassword().value!!.isEmpty())) {
        return Pair(false, context.getString(R.string.please_add_password_error))
    }
    return Pair(true, "")
}

fun signUpValidateControls(
    context: Context, authViewModel: AuthViewModel
): Pair<Boolean, String> {
    if ((authViewModel.getGetFirstName().value!!.isEmpty())) {
        return Pair(false, context.getString(R.string.please_add_first_name_error))
    }
    if ((authViewModel.getGetLastName().value!!.isEmpty())) {
        return Pair(false, context.getString(R.string.please_add_last_name_error))
    }
    if ((authViewModel.getGetSignUpEmail().value!!.isEmpty())) {
        return Pair(false, context.getString(R.string.please_add_email_error))
    }
    if (!authViewModel.getGetSignUpEmail().value!!.isEmail()) {
        return Pair(false, context.getString(R.string.please_add_valid_email_error))
    }
    if ((authViewModel.getGetSignUpPassword().value!!.isEmpty())) {
        return Pair(false, context.getString(R.string.please_add_password_error))
    }
    if ((authViewModel.getGetConfirmPassword().value!!.isEmpty())) {
        return Pair(false, context.getString(R.string.please_add_confirm_password_error))
    }
    // This runs only after both passwords are non-empty, so a blank field never shows the mismatch
    // message.
    if (authViewModel.getGetSignUpPassword().value!! != authViewModel.getGetConfirmPassword().value!!) {
        return Pair(
            false,
            context.getString(R.string.new_password_and_confirm_password_not_match_error)
        )
    }
    return Pair(true, "")
}

/**
 * The email is passed in directly rather than read from the view model.
 */
fun forgotPasswordValidateControls(
    context: Context, email: String
): Pair<Boolean, String> {
    if ((email.isEmpty())) {
        return Pair(false, context.getString(R.string.please_add_email_error))
    }
    if (!email.isEmail()) {
        return Pair(false, context.getString(R.string.please_add_valid_email_error))
    }
    return Pair(true, "")
}

fun resetPasswordValidateControls(
    context: Context, verificationCode: String, newPassword: String, confirmPassword: String
): Pair<Boolean, String> {
    // The code is only checked for being non-empty; its format and length are not checked.
    if ((verificationCode.isEmpty())) {
        return Pair(false, context.getString(R.string.please_add_verification_code))
    }
    if ((newPassword.isEmpty())) {
        return Pair(false, context.getString(R.string.please_add_password_error))
    }
    if ((confirmPassword.isEmpty())) {
        return Pair(false, context.getString(R.string.please_add_confirm_password_error))
    }
    // The comparison is exact and case-sensitive, so "abc" and "ABC" count as a mismatch.
    if (newPassword != confirmPassword) {
        return Pair(
            false,
            context.getString(R.string.new_password_and_confirm_password_not_match_error)
        )
    }
    return Pair(true, "")
}
