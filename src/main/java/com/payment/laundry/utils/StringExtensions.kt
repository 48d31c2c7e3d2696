/*
 * Checks that a whole string matches the platform's email pattern.
 */
package com.payment.laundry.utils

import android.util.Patterns

fun String.isEmail(): Boolean = Patterns.EMAIL_ADDRESS.matcher(this).matches()
