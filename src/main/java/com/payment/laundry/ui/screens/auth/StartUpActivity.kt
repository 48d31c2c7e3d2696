package com.payment.laundry.ui.screens.auth

import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.rememberCoroutineScope

import com.payment.laundry.ui.screens.home_screen.HomeActivity
import com.payment.laundry.ui.viewModels.AuthViewModel
import com.payment.laundry.utils.Preferences

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint
class StartUpActivity :  Hilt_StartUpActivity() {
    @Inject
    lateinit var preferences: Preferences
    private val authViewModel: AuthViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // This scope belongs to the composition and is cancelled when it leaves, so work
            // launched through Navigation ends with it.
            val coroutineScope = rememberCoroutineScope()
            // Logged-in users skip the auth screens entirely; the flag is read when the content
            // composes.
            if (preferences.getBoolean("isLogin")) {
                Intent(
                    this@StartUpActivity,
                    HomeActivity::class.java
                ).run {
                    startActivity(this)
                }
                // Finishing drops this activity from the back stack, so Back from home does not
                // return here.
                finish()
            } else {
                this.Navigation(
                    coroutineScope,authViewModel
                )

            }
        }
    }
}
