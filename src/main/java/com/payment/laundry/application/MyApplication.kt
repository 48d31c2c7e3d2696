/*
 * Hilt-enabled Application class; Firebase is initialized in onCreate after the superclass sets up
 * injection.
 */
package com.payment.laundry.application

import android.app.Application
import com.google.firebase.FirebaseApp
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp
class MyApplication : Hilt_MyApplication() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)

    }
}
