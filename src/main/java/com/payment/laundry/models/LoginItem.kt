/*
 * Holds one login record parsed from JSON by Gson, with each property read from the snake_case key
 * named in its SerializedName annotation. No property has a default and every one is nullable, so
 * a key missing from the JSON leaves that property null.
 */
package com.payment.laundry.models

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and toString cover all twenty-two properties, and copy can
 * replace any subset; the Int properties need whole-number JSON values, since Gson fails on
 * fractional ones.
 */
data class LoginItem(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("parent_id")
    val parentId: Int?,
    @SerializedName("user_type")
    val userType: String?,
    @SerializedName("braterix_merchant_id")
    val braterixMerchantId: String?,
    @SerializedName("parent_braterix_merchant_id")
    val parentBraterixMerchantId: String?,
    @SerializedName("parent_is_live_user")
    val parentIsLiveUser: Int?,
    @SerializedName("first_name")
    val firstName: String?,
    @SerializedName("last_name")
    val lastName: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("country_code")
    val countryCode: String?,
    @SerializedName("mobile_number")
    val mobileNumber: String?,
    @SerializedName("secret_iv")
    val secretIv: String?,
    @SerializedName("forgot_pass_token")
    val forgotPassToken: String?,
    @SerializedName("profile_pic")
    val profilePic: String?,
    @SerializedName("company_logo")
    val companyLogo: String?,
    @SerializedName("permission")
    val permission: String?,
    @SerializedName("price_pound")
    val pricePound: Int?,
    @SerializedName("order_number_pre_text")
    val orderNumberPreText: String?,
    @SerializedName("paystri_username")
    val paystriUsername: String?,
    @SerializedName("paystri_password")
    val paystriPassword: String?,
    @SerializedName("paystri_merchant_id")
    val paystriMerchantId: String?,
    @SerializedName("paystri_sub_domain")
    val paystriSubDomain: String?
)
