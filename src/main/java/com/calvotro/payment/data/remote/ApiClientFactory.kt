/*
 * Declares an injectable type built from a Context, with no members.
 */
package com.calvotro.payment.data.remote

import android.content.Context
import javax.inject.Inject

class ApiClientFactory @Inject constructor(context: Context)
