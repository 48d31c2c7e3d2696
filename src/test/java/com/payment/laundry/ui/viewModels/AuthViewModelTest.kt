/*
 * Exercises AuthViewModel with the app's real NetworkModule wiring against a local backend,
 * checking the Success or Error each call posts and what it saves to preferences. The init block
 * points the URL properties at the backend and then builds the OkHttp client, the three Retrofit
 * services and the repository. Each call returns at once, and await idles the main looper until
 * the answer the view model posted can be read. A test that repeats a call first clears the
 * previous result, because await would otherwise return the stale one.
 */
package com.payment.laundry.ui.viewModels

import android.os.Looper
import com.payment.laundry.di.AppModule
import com.payment.laundry.di.NetworkModule
import com.payment.laundry.network.APIResult
import com.payment.laundry.repository.AuthRepository
import com.payment.laundry.utils.Preferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.LaundryBackend

/** Sign in, sign up, forgot and reset password, from AuthViewModel through Retrofit to the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    /**
     * One backend per test instance, since JUnit builds a new instance for each test; stop shuts
     * it down.
     */
    private val backend = LaundryBackend().start()
    private val preferences: Preferences
    private val model: AuthViewModel

    init {
        // Set before any NetworkModule call below, so the clients are built while the properties
        // name this test's backend.
        System.setProperty("laundry.backend.url", "${backend.url}laundry_app/")
        System.setProperty("laundry.braterix.sandbox.url", "${backend.url}braterix/")
        System.setProperty("laundry.braterix.live.url", "${backend.url}braterix/")
        preferences = AppModule.providePreferences(RuntimeEnvironment.getApplication())
        val client = NetworkModule.provideOkHttpClient(
            NetworkModule.provideHeaderInterceptor(preferences),
            NetworkModule.provideLoggingInterceptor()
        )
        // All three API services share one client, so every call carries the same header
        // interceptor built on these preferences.
        val repository = AuthRepository(
            NetworkModule.provideApiService(NetworkModule.provideRetrofit(client)),
            NetworkModule.provideApiServiceBraterixSandbox(NetworkModule.provideRetrofitBraterixSandbox(client)),
            NetworkModule.provideApiServiceBraterixLive(NetworkModule.provideRetrofitBraterixLive(client))
        )
        model = AuthViewModel(preferences, repository)
    }

    @After
    fun stop() {
        // The properties are cleared so that other test classes do not inherit this backend's
        // URLs.
        backend.stop()
        listOf("laundry.backend.url", "laundry.braterix.sandbox.url", "laundry.braterix.live.url")
            .forEach { System.clearProperty(it) }
    }

    // Runs the main looper until the view model has posted its answer.
    private fun <T> await(read: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            check(System.currentTimeMillis() < deadline) { "no answer from the backend" }
            Thread.sleep(10)
        }
    }

    /**
     * Throws ClassCastException if the result was not an Error, which also fails the test.
     */
    private fun message(result: APIResult<*>) = (result as APIResult.Error).exception.message

    @Test
    fun `sign in saves the user and the parent merchant's first enabled Braterix device`() {
        backend.addUser("Ann", "Lee", "ann@shop.test", "secret1", parentMerchantId = "M-1")
        // Sign-in must skip the disabled dev-off and save dev-on, together with the merchant's
        // MID.
        backend.addMerchant("M-1", "MID-77", listOf("dev-off" to false, "dev-on" to true))
        model.setEmail("ann@shop.test")
        model.setPassword("secret1")
        model.userLogin()

        assertTrue(await { model.getGetSignInData().value } is APIResult.Success)
        assertFalse(model.isShowLoading())
        assertTrue(preferences.getBoolean("isLogin"))
        assertEquals("Ann Lee", preferences.getString("userName"))
        assertEquals("MID-77", preferences.getString("braterix_mid"))
        assertEquals("dev-on", preferences.getString("braterix_device_id"))
    }

    @Test
    fun `a wrong password is refused with the server's message and nothing is saved`() {
        backend.addUser("Ann", "Lee", "ann@shop.test", "secret1")
        model.setEmail("ann@shop.test")
        model.setPassword("secret2")
        model.userLogin()

        assertEquals("The password is incorrect", message(await { model.getGetSignInData().value }))
        assertFalse(preferences.getBoolean("isLogin"))
    }

    @Test
    fun `sign up creates a signed-in account, and a taken email is refused`() {
        model.setFirstName("Bob")
        model.setLastName("Ray")
        model.setSignUpEmail("bob@shop.test")
        model.setSignUpPassword("pass123")
        model.userRegistration()

        assertTrue(await { model.getGetSignUpData().value } is APIResult.Success)
        assertTrue(preferences.getBoolean("isLogin"))
        assertEquals("bob@shop.test", preferences.getString("userEmail"))

        // Clears the earlier Success, or await would return it at once instead of waiting for the
        // second answer.
        model.setSignUpData(null)
        model.userRegistration()
        assertEquals("This email is already registered", message(await { model.getGetSignUpData().value }))
    }

    @Test
    fun `forgot password mails a code that alone resets the password`() {
        backend.addUser("Ann", "Lee", "ann@shop.test", "old-pass")
        model.setForgotPasswordEmail("ann@shop.test")
        model.forgotPassword()
        assertTrue(await { model.getGetForgotPasswordData() } is APIResult.Success)
        val code = backend.sentCodes.getValue("ann@shop.test")

        // Picks a code sure to differ from the one that was sent, whatever it is.
        model.setVerificationCode(if (code == "000000") "111111" else "000000")
        model.setResetNewPassword("new-pass")
        model.resetPassword()
        assertEquals("The verification code is incorrect", message(await { model.getGetResetPasswordData() }))

        // Clears the previous Error so the next await sees only the new result.
        model.setResetPasswordData(null)
        model.setVerificationCode(code)
        model.resetPassword()
        assertTrue(await { model.getGetResetPasswordData() } is APIResult.Success)

        // Signing in with the new password shows that the reset took effect on the server.
        model.setEmail("ann@shop.test")
        model.setPassword("new-pass")
        model.userLogin()
        assertTrue(await { model.getGetSignInData().value } is APIResult.Success)
    }
}
