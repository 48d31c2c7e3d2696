/*
 * Checks that the sign-in and reset-password validators each return the message of the first rule
 * that fails, and return (true, "") once every sign-in field passes.
 */
package com.payment.laundry.ui.screens.auth

import com.payment.laundry.R
import com.payment.laundry.di.NetworkModule
import com.payment.laundry.repository.AuthRepository
import com.payment.laundry.utils.Preferences
import okhttp3.OkHttpClient
import com.payment.laundry.ui.viewModels.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ValidateControlsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun `each check stops at its own message`() {
        // The checks read only the model's fields; its repository is never called.
        val api = NetworkModule.provideApiService(NetworkModule.provideRetrofit(OkHttpClient()))
        val model = AuthViewModel(Preferences(context), AuthRepository(api, api, api))
        // The steps build on each other: each fix moves the failure on to the next rule, in the
        // order empty email, malformed email, missing password.
        model.setEmail("")
        assertEquals(context.getString(R.string.please_add_email_error), signInValidateControls(context, model).second)
        model.setEmail("ann@")
        assertEquals(context.getString(R.string.please_add_valid_email_error), signInValidateControls(context, model).second)
        model.setEmail("ann@shop.test")
        assertEquals(context.getString(R.string.please_add_password_error), signInValidateControls(context, model).second)
        model.setPassword("secret1")
        assertEquals(Pair(true, ""), signInValidateControls(context, model))
        // The new and confirm passwords differ only in the case of one letter, so the comparison
        // must be case-sensitive.
        assertEquals(
            context.getString(R.string.new_password_and_confirm_password_not_match_error),
            resetPasswordValidateControls(context, "123456", "new-pass", "new-Pass").second
        )
    }
}
