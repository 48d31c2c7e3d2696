/*
 * Sends push-related requests through the default ApiService and tags each one with the user id
 * read from Preferences under "userId". One call registers this device's FCM token with the
 * server. The other asks the server to push a sale request to all devices.
 */
package com.payment.laundry.repository

import com.payment.laundry.models.BaseResponse
import com.payment.laundry.models.DevicePushTokenRequest
import com.payment.laundry.models.SendPushToAddDevice
import com.payment.laundry.network.ApiService
import com.payment.laundry.utils.Preferences
import javax.inject.Inject
import javax.inject.Singleton
import retrofit2.Response

@Singleton
class FirebaseRepository @Inject constructor(
    private val apiService: ApiService,
    private val preferences: Preferences
) {
    suspend fun updateFCMToken(token: String): Response<BaseResponse> {
        val request = DevicePushTokenRequest(
            token,
            preferences.getInt("userId")
        )
        return apiService.updatePushToken(request)
    }

    suspend fun sendPushToAllDevice(randomNumber: Int): Response<SendPushToAddDevice> {
        // The text puts a dollar sign after the number, so 25 yields "Payment Request Received for
        // Amount 25$."; the same number is also sent as a string field.
        val sendPushToAddDevice = SendPushToAddDevice(
            "Payment Request Received",
            "Payment Request Received for Amount $randomNumber$.",
            "sale",
            randomNumber.toString(),
            null,
            preferences.getInt("userId")
        )
        return apiService.sendPushToAllDevice(sendPushToAddDevice)
    }
}
