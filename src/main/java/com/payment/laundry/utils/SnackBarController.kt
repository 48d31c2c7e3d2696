package com.payment.laundry.utils

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

/**
 * Shows messages in a SnackbarHost; callers launch showSnackBar in scope.
 */
class SnackBarController(val scope: CoroutineScope) {
    suspend fun showSnackBar(snackBarHostState: SnackbarHostState, message: String) {
        snackBarHostState.showSnackbar(message)
    }
}
