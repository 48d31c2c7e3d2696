package com.calvotro.sdk.gosdk.cs.core.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson sends deviceSerialNo under the JSON key "serial", so renaming the property keeps the body.
 */
data class CSProvisionRequest(
    //Request to api for to provision device.
    @SerializedName("serial")
    val deviceSerialNo: String
)
