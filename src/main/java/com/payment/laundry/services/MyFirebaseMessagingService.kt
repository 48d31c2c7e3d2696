/*
 * Turns incoming Firebase Cloud Messaging data messages into card-read, transaction or print
 * actions on injected view models, then shows a local notification. onMessageReceived branches on
 * the "type" entry: PAYSTRI_PUSH goes to payStriViewModel.readCard and BRATERIX_PUSH goes to
 * transactionsViewModel.transact. Any other type, including a missing one, is parsed from the JSON
 * in "payload_data" and sent to the printer path. Exceptions raised while handling a message are
 * written to the Firestore "Error" collection instead of propagating.
 */
package com.payment.laundry.services

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.RemoteMessage
import com.payment.laundry.ui.viewModels.PayStriViewModel
import com.payment.laundry.ui.viewModels.TransactionsViewModel
import dagger.hilt.android.AndroidEntryPoint
import org.json.JSONObject
import javax.inject.Inject

@AndroidEntryPoint
class MyFirebaseMessagingService : Hilt_MyFirebaseMessagingService() {

    /**
     * Hilt injects this field; reading it before injection has run throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var payStriViewModel: PayStriViewModel

    @Inject
    lateinit var transactionsViewModel: TransactionsViewModel

    /**
     * Collects the value of each top-level key as a JSONObject, in the order keys() returns them;
     * getJSONObject throws JSONException if any value is not an object, so a mixed payload fails
     * as a whole.
     */
    fun getListOfObject(jsonObject: JSONObject): List<JSONObject> {
        val iterableList : ArrayList<JSONObject> = ArrayList()
        val list = jsonObject.keys()
        while (list.hasNext()) {
            val value = jsonObject.getJSONObject(list.next())
            iterableList.add(value)
        }
        return iterableList
    }
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {

            val data = remoteMessage.data
            // A message with an empty data map is ignored entirely, and no notification is shown.
            if (remoteMessage.data.isNotEmpty()) {
                val messageType = data["type"]
                when (messageType) {
                    "BRATERIX_PUSH","PAYSTRI_PUSH" -> {
                        val title = data["title"]
                        val alert = data["message"]
                        val transaction_type = data["transaction_type"]
                        val amount = data["amount"]
                        val firebase_reference_id = data["firebase_reference_id"]

                        // A push is acted on when transaction_type, amount or
                        // firebase_reference_id is non-empty; a push with none of these is dropped
                        // without a notification.
                        val isTransaction:Boolean =  (transaction_type != null&& transaction_type.isNotEmpty()) || (amount != null&& amount.isNotEmpty())
                        if (isTransaction||(firebase_reference_id != null && firebase_reference_id.isNotEmpty())) {
                            // Missing values become empty strings, but firebase_reference_id is
                            // passed on as it is and may be null.
                            val transactionTypeOrEmpty = data["transaction_type"] ?: ""
                            val amountOrEmpty = data["amount"] ?: ""
                            // PayStri pushes carry their own order, domain, credential and
                            // merchant fields, and these are forwarded to readCard together with
                            // the amount.
                            if (messageType == "PAYSTRI_PUSH"){
                                val orderId = data["orderid"]
                                val domain = data["domain"]
                                val username = data["username"]
                                val password = data["password"]
                                val payStriMerchantId = data["paystri_merchant_id"]

                                payStriViewModel.readCard(
                                    amountOrEmpty,
                                    firebase_reference_id,
                                    orderId,
                                    domain,
                                    username,
                                    password,
                                    payStriMerchantId
                                )

                                showNotification(title, alert)
                            } else {
                                // For example, a BRATERIX_PUSH with amount "12.50" and no
                                // transaction_type calls transact with "12.50", "" and the
                                // reference id.
                                transactionsViewModel.transact(amountOrEmpty, transactionTypeOrEmpty, firebase_reference_id)

                                showNotification(title, alert)
                            }

                        }
                    }

                    else ->{
                        // If payload_data is absent, toString() yields the text "null", which
                        // JSONObject rejects with JSONException; a missing title, message or
                        // firebase_reference_id key also throws, and each of these errors ends up
                        // in the catch block.
                        val dataObject = JSONObject(remoteMessage.data["payload_data"].toString())
                        val title = dataObject.getString("title")
                        val alert = dataObject.getString("message")
                        val firebaseReferenceId = dataObject.getString("firebase_reference_id")
                        // Printing is requested before the notification, so an exception thrown
                        // here skips showNotification.
                        transactionsViewModel.checkPrinterConnectionAndPrint(applicationContext, dataObject, firebaseReferenceId)
                        showNotification(title, alert)
                    }
                }
            }
        } catch (ex: Exception) {
            //Log error to firebase
                        FirebaseFirestore.getInstance().collection("Error")
                .add(
                    hashMapOf(
                        "location" to "Receive Notification-Payment",
                        "object" to ex.toString(),
                        "message" to ex.message,
                        "cause" to ex.cause?.message ,
                    )
                )
                .addOnSuccessListener { documentReference ->
                    Log.d(
                        "TAG",
                        "DocumentSnapshot added with ID: ${documentReference.id}"
                    )
                }
                .addOnFailureListener { e ->
                    Log.w(
                        "TAG",
                        "Error adding document",
                        e
                    )
                }
        }

    }


/**
 * Creates the "firebase_channel" channel on every call; creating an existing channel again with
 * the same settings does nothing.
 */
private fun showNotification(
    title: String?,
    body: String?) {
    val channelId = "firebase_channel"
    val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    // Create notification channel for Android 8.0+
    val channel = NotificationChannel(
        channelId,
        "Firebase Notifications",
        NotificationManager.IMPORTANCE_DEFAULT
    )
    notificationManager.createNotificationChannel(channel)

    // Create notification
    val notification: Notification = NotificationCompat.Builder(this, channelId)
        .setSmallIcon(android.R.drawable.ic_notification_overlay)
        .setContentTitle(title)
        .setContentText(body)
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .build()

    // Check for permission (Android 13+)
    if (ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) != PackageManager.PERMISSION_GRANTED
    ) {
        // If POST_NOTIFICATIONS is not granted, the notification is dropped silently, and no
        // permission is requested here.
        return
    }
    // The fixed id 1001 makes each new notification replace the previous one instead of stacking.
    NotificationManagerCompat.from(this).notify(1001, notification)
    }
}
