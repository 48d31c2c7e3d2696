package com.payment.laundry.ui.screens.home_screen

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.firebase.messaging.FirebaseMessaging
import com.payment.laundry.ui.theme.LaundryPOSApplicationTheme
import com.payment.laundry.ui.viewModels.HomeViewModel
import com.payment.laundry.ui.views.HomeView
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The signed-in user's start: opens the two payment screens and logs out. It also sends this
 * device's push token to the backend, which pushes payments and receipts to it.
 */
@AndroidEntryPoint
class HomeActivity : Hilt_HomeActivity() {
    @Inject
    lateinit var viewModel: HomeViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LaundryPOSApplicationTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = Color(0xFFF0F1F7)) {
                    HomeView(this, viewModel)
                }
            }
        }
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) viewModel.updateToken(task.result)
        }
    }
}
