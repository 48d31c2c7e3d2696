package com.payment.laundry

import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.payment.laundry.ui.screens.paystri.utils.GoSDKCreator

/**
 * Called after each app test: what a test leaves behind must not reach the next one in this
 * sandbox. Work posted to the main looper is run (Robolectric drops it when it resets the looper,
 * which would leave Compose's dispatcher waiting for a post that never runs); the static Firebase
 * app, Firebase Messaging's token store and the process's reader SDK, which hold this test's
 * application, are let go.
 */
fun leaveNoState() {
    Screen.settle()
    FirebaseApp.clearInstancesForTest()
    FirebaseMessaging::class.java.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
    GoSDKCreator::class.java.getDeclaredField("goSdkInstance").apply { isAccessible = true }.set(null, null)
}
