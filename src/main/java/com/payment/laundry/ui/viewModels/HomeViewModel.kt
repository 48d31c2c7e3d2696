/*
 * Sends the device's push token through FirebaseRepository and clears the stored sign-in state.
 * When the token call throws, the exception's text is written as a new document in the Firestore
 * "Error" collection, and the result of that write is only logged. clearPreferences resets the
 * login flag and the merchant and device keys written by AuthViewModel.
 */
package com.payment.laundry.ui.viewModels

import android.content.ContentValues
import android.util.Log
import androidx.lifecycle.ViewModel
import com.google.firebase.firestore.FirebaseFirestore
import com.payment.laundry.repository.FirebaseRepository
import com.payment.laundry.utils.Preferences
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val repository: FirebaseRepository,
    private val preferences: Preferences
) :
    ViewModel() {

    /**
     * Filled by Hilt field injection after the constructor has run, so it cannot be read during
     * construction.
     */
    @Inject
    lateinit var payStriViewModel: PayStriViewModel

    fun updateToken(token: String) {
        // Runs on the main dispatcher in a new scope; only a thrown exception is reported, while
        // an unsuccessful HTTP response ends without any action.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = repository.updateFCMToken(token)
                if (response.isSuccessful) {
                    val body = response.body()
                }
            } catch (e: Exception) {
                // Report the failure to Firestore
                val db = FirebaseFirestore.getInstance()
                // The message and cause entries may be null; Firestore stores them as null fields.
                val user = hashMapOf(
                    "location" to "Token Update",
                    "object" to e.toString(),
                    "message" to e.message,
                    "cause" to e.cause?.message
                )

                db.collection("Error")
                    .add(user)
                    .addOnSuccessListener { documentReference ->
                        Log.d(
                            ContentValues.TAG,
                            "DocumentSnapshot added with ID: ${documentReference.id}"
                        )
                    }
                    .addOnFailureListener { e2 ->
                        Log.w(ContentValues.TAG, "Error adding document", e2)
                    }
            }
        }
    }

    /**
     * Resets five keys only; userId, names, email and the other values saved by
     * AuthViewModel.saveDataInPreference stay stored.
     */
    fun clearPreferences() {
        preferences.putBoolean("isLogin", false)
        preferences.putString("parentBraterixMerchantId", null)
        preferences.putString("braterix_mid", null)
        preferences.putString("braterix_device_id", null)
        preferences.putInt("parentIsLiveUser", null)
    }
}
