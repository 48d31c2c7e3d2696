/*
 * Builds the home screen: label lambdas for buttons and dialogs, and HomeView, which lays out two
 * buttons that open the Braterix and Paystri activities plus a logout link. Logout takes two
 * steps. The link only raises a remembered flag, and the Yes button of the dialog that flag shows
 * clears the view model's preferences before moving to StartUpActivity. That flag is the only
 * state, and it lives inside HomeView.
 */
package com.payment.laundry.ui.views

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.payment.laundry.R
import com.payment.laundry.ui.screens.auth.StartUpActivity
import com.payment.laundry.ui.screens.braterix.BraterixActivity
import com.payment.laundry.ui.screens.home_screen.HomeActivity
import com.payment.laundry.ui.screens.paystri.PaystriActivity
import com.payment.laundry.ui.viewModels.HomeViewModel

/**
 * Label lambdas take a RowScope receiver so they fit a Button or TextButton content slot directly.
 */
val homeBraterixLabel: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "BRATERIX",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}
val homePaystriLabel: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "PAYSTRI",
        color = Color.White,
        style = MaterialTheme.typography.bodyLarge
    )
}
/**
 * Red text with an explicit 18 sp size and W500 weight rather than a typography style.
 */
val homeLogOutLabel: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "Log Out",
        color = Color.Red,
        fontSize = 18.sp,
        fontWeight = FontWeight.W500,
    )
}
/**
 * This matches homeLogOutLabel except that fontSize is unset, so the size comes from the surrounding
 * LocalTextStyle.
 */
val homeLogOutUnsizedLabel: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "Log Out",
        color = Color.Red,
        fontWeight = FontWeight.W500,
    )
}
/**
 * Sets no color, so it takes the content color provided by the button it sits in.
 */
val homeCancelLabel: @Composable (RowScope.() -> Unit) = {
    Text(
        text = "Cancel",
        fontWeight = FontWeight.W500
    )
}
/**
 * Typed as a plain () -> Unit rather than RowScope, which matches the text slot of AlertDialog.
 */
val homeLogOutQuestion: @Composable (() -> Unit) = {
    Text(
        text = "Are you sure you want to logout?",
        fontWeight = FontWeight.W500
    )
}

/**
 * Shows the Braterix and Paystri entry buttons and a logout link. The payment buttons require the
 * context to be a HomeActivity, and logout needs an Activity to navigate.
 */
@Composable
fun HomeView(context: Context, viewModel: HomeViewModel) {
    // Scroll position for the outer Box, letting the column scroll when it is taller than the
    // screen.
    val state = rememberScrollState()
    // Controls whether the logout dialog shows; plain remember keeps it across recompositions but
    // resets it to false when the activity is recreated.
    var showLogOutDialog by remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.verticalScroll(state),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .fillMaxHeight()
                .padding(0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(80.dp))

            // Opens BraterixActivity over the home screen, and the cast throws ClassCastException
            // if the context is not a HomeActivity. Modifiers apply in order: the 8 dp side
            // padding comes before the shadow, so the shadow is drawn around the inset button
            // rather than the full width.
            Button(
                onClick = {
                    val intent = Intent(context, BraterixActivity::class.java)
                    (context as HomeActivity).startActivity(intent)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    .padding(horizontal = 8.dp, vertical = 0.dp)
                    .shadow(elevation = 15.dp, shape = RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = R.color.colorPrimary),
                    contentColor = Color.White,
                    disabledContainerColor = Color.Gray,
                    disabledContentColor = Color.LightGray
                )
            ) {
                // Inline titleSmall text rather than the homeBraterixLabel lambda, so edits to
                // that label do not show here.
                Text(text = "Braterix", style = MaterialTheme.typography.titleSmall)
            }

            // 16 dp gap between the two payment buttons.
            Spacer(modifier = Modifier.height(16.dp))

            // Same styling as the Braterix button. Keep the two in step so they look identical.
            Button(
                onClick = {
                    val intent = Intent(context, PaystriActivity::class.java)
                    (context as HomeActivity).startActivity(intent)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(55.dp)
                    .padding(horizontal = 8.dp, vertical = 0.dp)
                    .shadow(elevation = 15.dp, shape = RoundedCornerShape(12.dp)),
                shape = RoundedCornerShape(8.dp), 
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = R.color.colorPrimary),
                    contentColor = Color.White,
                    disabledContainerColor = Color.Gray,
                    disabledContentColor = Color.LightGray
                )
            ) {
                Text(text = "Paystri", style = MaterialTheme.typography.titleSmall)
            }
            
            Spacer(modifier = Modifier.height(16.dp))
            
            // Logout button, asks for confirmation first
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 0.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Only raises the flag; nothing is cleared until Yes is pressed in the dialog.
                TextButton(
                    onClick = { showLogOutDialog = true },
                    shape = RoundedCornerShape(4.dp)
                ) {
                    Text(text = "Logout")
                }
            }
        }

        // AlertDialog opens in its own window, so placing it inside the Box does not shift the
        // column layout.
        if (showLogOutDialog) {
            // Tapping outside or pressing back calls onDismissRequest, which only hides the dialog
            // and leaves the preferences as they were.
            AlertDialog(
                onDismissRequest = { showLogOutDialog = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showLogOutDialog = false
                            viewModel.clearPreferences()
                            // Return to StartUpActivity and close this screen
                            if (context is Activity) {
                                // Reached only when the context is an Activity; otherwise the
                                // dialog closes after clearPreferences has run, but the screen
                                // does not change.
                                val intent = Intent(context, StartUpActivity::class.java)
                                context.startActivity(intent)
                                // finish comes after startActivity has queued StartUpActivity, and
                                // removing this activity keeps Back from returning to the
                                // logged-out home screen.
                                context.finish()
                            }
                        }
                    ) {
                        Text("Yes")
                    }
                },
                dismissButton = {
                    TextButton(
                        onClick = { showLogOutDialog = false }
                    ) {
                        // No only hides the dialog, the same as a dismiss.
                        Text("No")
                    }
                },
                text = { Text("Are you sure you want to LogOut?") },
                properties = DialogProperties(dismissOnClickOutside = true)
            )
        }
    }
}
