package com.payment.laundry

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.payment.laundry.ui.screens.paystri.utils.GoSDKCreator

/**
 * What one test leaves behind in this sandbox's statics must not reach the next, of this class or
 * of another. Called before each app test: the static Firebase app and Firebase Messaging's token
 * store, made for an earlier test's application, are let go and the app is initialised again for
 * this one, as MyApplication does; so is the process's reader SDK.
 */
fun startClean(context: Context) {
    FirebaseApp.clearInstancesForTest()
    FirebaseMessaging::class.java.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
    FirebaseApp.initializeApp(context)
    GoSDKCreator::class.java.getDeclaredField("goSdkInstance").apply { isAccessible = true }.set(null, null)
}

/**
 * Called after each app test: work posted to the main looper is run, as Robolectric drops it when
 * it resets the looper, which would leave Compose's dispatcher waiting for a post that never runs.
 */
fun leaveNoState() = Screen.settle()
