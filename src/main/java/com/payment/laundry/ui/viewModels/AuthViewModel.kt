/*
 * Holds the text typed on the sign-in, sign-up, forgot-password and reset-password screens and
 * runs the matching repository call for each. Every network method follows the same path: it
 * raises the loading flag, calls the repository in viewModelScope, clears the flag and then
 * publishes an APIResult into that flow's LiveData. A successful login or registration writes the
 * returned account into Preferences. Login then also looks up a merchant id and the first enabled
 * device for the parent merchant. The reset call reuses the email entered for forgot password, so
 * that screen's setter must run before resetPassword.
 */
package com.payment.laundry.ui.viewModels

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.payment.laundry.models.LoginItem
import com.payment.laundry.network.APIResult
import com.payment.laundry.repository.AuthRepository
import com.payment.laundry.utils.Preferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val preferences: Preferences,
    private val repository: AuthRepository
) : ViewModel() {
    /**
     * The email and password fields are read only by userLogin; firstName and lastName are read
     * only by userRegistration.
     */
    private var email = MutableLiveData("")
    private var password = MutableLiveData("")
    private var firstName = MutableLiveData("")
    private var lastName = MutableLiveData("")

    /**
     * The sign-up email and password are sent by userRegistration together with firstName and
     * lastName.
     */
    private var signUpEmail = MutableLiveData("")
    private var signUpPassword = MutableLiveData("")
    private var confirmPassword = MutableLiveData("")
    /**
     * The verification code is sent only by resetPassword, alongside forgotPasswordEmail and
     * resetNewPassword.
     */
    private var verificationCode = MutableLiveData("")

    private var resetNewPassword = MutableLiveData("")
    private var resetConfirmPassword = MutableLiveData("")

    //forgot password
    private var forgotPasswordEmail = MutableLiveData("")

    /**
     * Compose MutableState rather than LiveData, so a composable that reads isShowLoading
     * recomposes when setLoading changes it.
     */
    private var showLoading: MutableState<Boolean> = mutableStateOf(false)

    //Response Data
    private val registrationRequestLiveData: MutableLiveData<APIResult<LoginItem>> = MutableLiveData()
    /**
     * Each result holder starts with no value; an observer gets nothing until the first call of
     * its flow finishes.
     */
    private val loginRequestLiveData: MutableLiveData<APIResult<LoginItem>> = MutableLiveData()
    private val forgotPasswordRequestLiveData: MutableLiveData<APIResult<String>> = MutableLiveData()
    private val resetPasswordRequestLiveData: MutableLiveData<APIResult<String>> = MutableLiveData()


    /**
     * Keeps the last non-null server message from any failed flow; a later failure with a null
     * message reports that older text, or an empty message if none was seen yet.
     */
    private var errorMessage = ""


    fun setEmail(emailText: String) {
        // LiveData value assignment must run on the main thread, so these setters are meant for UI
        // callbacks.
        this.email.value = emailText
    }

    fun getGetEmail(): MutableLiveData<String> {
        return this.email
    }

    fun setPassword(passwordText: String) {
        this.password.value = passwordText
    }

    fun getGetPassword(): MutableLiveData<String> {
        return this.password
    }


    fun setFirstName(firstNameText: String) {
        this.firstName.value = firstNameText
    }

    fun getGetFirstName(): MutableLiveData<String> {
        return this.firstName
    }

    fun setLastName(lastNameText: String) {
        this.lastName.value = lastNameText
    }

    fun getGetLastName(): MutableLiveData<String> {
        return this.lastName
    }

    fun setSignUpEmail(signUpEmailText: String) {
        this.signUpEmail.value = signUpEmailText
    }

    fun getGetSignUpEmail(): MutableLiveData<String> {
        return this.signUpEmail
    }

    fun setSignUpPassword(signUpPasswordText: String) {
        this.signUpPassword.value = signUpPasswordText
    }

    fun getGetSignUpPassword(): MutableLiveData<String> {
        return this.signUpPassword
    }

    fun setConfirmPassword(confirmPasswordText: String) {
        this.confirmPassword.value = confirmPasswordText
    }

    fun getGetConfirmPassword(): MutableLiveData<String> {
        return this.confirmPassword
    }

    fun setVerificationCode(verificationCodeText: String) {
        this.verificationCode.value = verificationCodeText
    }

    fun getGetVerificationCode(): MutableLiveData<String> {
        return this.verificationCode
    }

    fun setResetNewPassword(resetNewPasswordText: String) {
        this.resetNewPassword.value = resetNewPasswordText
    }

    fun getGetResetNewPassword(): MutableLiveData<String> {
        return this.resetNewPassword
    }

    fun setResetConfirmPassword(resetConfirmPasswordText: String) {
        this.resetConfirmPassword.value = resetConfirmPasswordText
    }

    fun getGetResetConfirmPassword(): MutableLiveData<String> {
        return this.resetConfirmPassword
    }

    fun setForgotPasswordEmail(forgotPasswordEmailText: String) {
        this.forgotPasswordEmail.value = forgotPasswordEmailText
    }

    fun getGetForgotPasswordEmail(): MutableLiveData<String> {
        return this.forgotPasswordEmail
    }


    /**
     * Only the network methods change the flag; each of them clears it on every branch before
     * publishing a result.
     */
    private fun setLoading(isLoading: Boolean) {
        showLoading.value = isLoading
    }

    fun isShowLoading(): Boolean {
        return showLoading.value
    }


    //Set Sign In Response
    fun setSignInData(data: APIResult<LoginItem>?) {
        this.loginRequestLiveData.value = data
    }

    //Get Sign In Response
    fun getGetSignInData(): MutableLiveData<APIResult<LoginItem>> {
        return this.loginRequestLiveData
    }

    //Sign Up Response
    fun setSignUpData(data: APIResult<LoginItem>?) {
        this.registrationRequestLiveData.value = data
    }

    fun getGetSignUpData(): MutableLiveData<APIResult<LoginItem>> {
        return this.registrationRequestLiveData
    }

    //Forgot Password
    fun setForgotPasswordData(data: APIResult<String>?) {
        this.forgotPasswordRequestLiveData.value = data
    }

    /**
     * Returns the current value, not the LiveData, so a caller reads it after the call completes
     * instead of observing it; it is null before the first forgotPassword finishes.
     */
    fun getGetForgotPasswordData(): APIResult<String>? {
        return this.forgotPasswordRequestLiveData.value
    }

    //Reset Password
    fun setResetPasswordData(data: APIResult<String>?) {
        this.resetPasswordRequestLiveData.value = data
    }

    /**
     * Like the forgot-password getter, this gives a snapshot that is null until resetPassword has
     * published a result.
     */
    fun getGetResetPasswordData(): APIResult<String>? {
        return this.resetPasswordRequestLiveData.value
    }


    //Business Network Call

    fun userLogin() {
        // The flag is raised before launch so the UI shows loading at once, even before the
        // coroutine starts.
        setLoading(true)
        viewModelScope.launch {
            try {
                val response =
                    repository.userLogin(email.value, password.value)
                if (response.isSuccess()) {
                    if (response.data != null) {
                        // From this point the saved account no longer depends on the merchant
                        // lookups below, so the login counts as successful even if they fail.
                        val item = response.data

                        // Save User Data
                        saveDataInPreference(item)

                        val parentMid = item.parentBraterixMerchantId
                        // Only the integer 1 counts as live; for example 0 or 2 gives false, and
                        // that flag selects which merchant endpoints the repository uses.
                        val isParentLive = item.parentIsLiveUser == 1

                        // Without a parent merchant id, no merchant or device is fetched, and any
                        // braterix_mid or braterix_device_id saved earlier stays in place.
                        if (parentMid != null) {
                            try {
                                // Get MID
                                val merchantResponse = repository.getBraterixMerchantDetails(parentMid, isParentLive)
                                if (merchantResponse.isSuccessful) {
                                    val merchantData = merchantResponse.body()
                                    // A body without a "mid" member leaves the stored braterix_mid
                                    // unchanged rather than clearing it.
                                    val mid = merchantData?.get("mid")?.asString
                                    if (mid != null) {
                                        preferences.putString("braterix_mid", mid)
                                    }
                                }

                                // Get Device ID
                                val deviceResponse = repository.getBraterixDevices(parentMid, isParentLive)
                                if (deviceResponse.isSuccessful) {
                                    val deviceData = deviceResponse.body()
                                    // Walks _embedded.devices in the response JSON; if either
                                    // level is missing, devices is null and no device id is
                                    // stored.
                                    val embedded = deviceData?.getAsJsonObject("_embedded")
                                    val devices = embedded?.getAsJsonArray("devices")
                                    // Select first enabled device
                                    val firstDevice = devices?.firstOrNull { 
                                        // Devices whose enabled member is missing or false are
                                        // skipped. For example, with
                                        // [{id:"a",enabled:false},{id:"b",enabled:true}], "b" is
                                        // chosen.
                                        it.asJsonObject.get("enabled")?.asBoolean == true 
                                    }
                                    val deviceId = firstDevice?.asJsonObject?.get("id")?.asString
                                    if (deviceId != null) {
                                        preferences.putString("braterix_device_id", deviceId)
                                    }
                                }

                            } catch (e: Exception) {
                                // One catch covers both lookups, so an exception in the merchant
                                // request also means the device request is never sent.
                                e.printStackTrace()
                                // Don't fail login if device info fetch fails, but log it
                            }
                        }

                        // Loading is cleared before the result is posted, so an observer that
                        // navigates on success sees the flag already off.
                        setLoading(false)
                        setSignInData(APIResult.Success(item))
                    } else {
                        setLoading(false)
                        // Success without data is turned into an error; the server message is
                        // preferred, and otherwise the kept errorMessage is used.
                        setSignInData(APIResult.Error(exception = IllegalStateException(response.message ?: errorMessage)))
                    }
                } else {
                    // Updates the shared errorMessage only when the server sent a message;
                    // otherwise the text from an earlier failure is reused.
                    if (response.message != null) {
                        errorMessage = response.message
                    }
                    setLoading(false)
                    setSignInData(APIResult.Error(exception = IllegalStateException(errorMessage)))
                }
            } catch (ex: java.lang.Exception) {
                setLoading(false)
                setSignInData(
                    APIResult.Error(
                        exception = IllegalStateException(
                            ex.localizedMessage
                        )
                    )
                )
            }
        }
    }

    /**
     * Uses the sign-up email and password, not the login fields, together with the first and last
     * name.
     */
    fun userRegistration() {
        setLoading(true)
        viewModelScope.launch {
            try {
                val response = repository.userRegistration(
                    firstName.value,
                    lastName.value,
                    signUpEmail.value,
                    signUpPassword.value
                )
                if (response.isSuccess()) {
                    if (response.data != null) {
                        // A new account is signed in at once, as after a login
                        saveDataInPreference(response.data)
                        setLoading(false)
                        // Unlike userLogin, registration does not fetch the merchant id or device
                        // id, so those preference keys are not written here.
                        setSignUpData(APIResult.Success(response.data))
                    } else {
                        setLoading(false)
                        setSignUpData(APIResult.Error(exception = IllegalStateException(response.message ?: errorMessage)))
                    }
                } else {
                    if (response.message != null) {
                        errorMessage = response.message
                    }
                    setLoading(false)
                    setSignUpData(APIResult.Error(exception = IllegalStateException(errorMessage)))
                }
            } catch (ex: java.lang.Exception) {
                setLoading(false)
                setSignUpData(
                    APIResult.Error(
                        exception = IllegalStateException(
                            ex.localizedMessage
                        )
                    )
                )
            }
        }
    }

    fun forgotPassword() {
        setLoading(true)
        viewModelScope.launch {
            try {
                val response = repository.forgotPassword(forgotPasswordEmail.value)
                if (response.isSuccess()) {
                    setLoading(false)
                    // On success the server message becomes the result text; a missing message
                    // gives an empty success string.
                    setForgotPasswordData(APIResult.Success(response.message ?: ""))
                } else {
                    if (response.message != null) {
                        errorMessage = response.message
                    }
                    setLoading(false)
                    setForgotPasswordData(APIResult.Error(exception = IllegalStateException(errorMessage)))
                }
            } catch (ex: java.lang.Exception) {
                setLoading(false)
                setForgotPasswordData(
                    APIResult.Error(
                        exception = IllegalStateException(
                            ex.localizedMessage
                        )
                    )
                )
            }
        }
    }

    // The account is the one whose email was given on the forgot password screen
    fun resetPassword() {
        setLoading(true)
        viewModelScope.launch {
            try {
                // The confirmation fields are not part of the request.
                val response = repository.resetPassword(
                    forgotPasswordEmail.value,
                    verificationCode.value,
                    resetNewPassword.value
                )
                if (response.isSuccess()) {
                    setLoading(false)
                    setResetPasswordData(APIResult.Success(response.message ?: ""))
                } else {
                    if (response.message != null) {
                        errorMessage = response.message
                    }
                    setLoading(false)
                    setResetPasswordData(APIResult.Error(exception = IllegalStateException(errorMessage)))
                }
            } catch (ex: java.lang.Exception) {
                setLoading(false)
                setResetPasswordData(
                    APIResult.Error(
                        exception = IllegalStateException(
                            ex.localizedMessage
                        )
                    )
                )
            }
        }
    }


    //Save Data In Preference After Successfully Login
    private fun saveDataInPreference(item: LoginItem) {
        // isLogin is written together with the account fields; HomeViewModel.clearPreferences sets
        // it back to false.
        preferences.putBoolean("isLogin", true)
        preferences.putInt("userId", item.id)
        preferences.putString("userType", item.userType)
        preferences.putString("braterixMerchantId", item.braterixMerchantId)
        preferences.putString("parentBraterixMerchantId", item.parentBraterixMerchantId)
        preferences.putInt("parentIsLiveUser", item.parentIsLiveUser)

        preferences.putString("firstName", item.firstName)
        preferences.putString("lastName", item.lastName)
        // Built from the two name parts with a single space; for example "Ann" and "Lee" give "Ann
        // Lee".
        preferences.putString("userName", "${item.firstName} ${item.lastName}")
        preferences.putString("userProfile", item.profilePic)
        preferences.putString("userEmail", item.email)
        preferences.putString("countryCode", item.countryCode)
        preferences.putString("mobileNumber", item.mobileNumber)
        preferences.putString("companyLogo", item.companyLogo)
        preferences.putString("permission", item.permission)
        preferences.putInt("pricePound", item.pricePound)
        preferences.putString("secretIv", item.secretIv)

        preferences.putString("paystri_username", item.paystriUsername)
        preferences.putString("paystri_password", item.paystriPassword)
        preferences.putString("paystri_sub_domain", item.paystriSubDomain)
        preferences.putString("paystri_merchant_id", item.paystriMerchantId)
    }

}
