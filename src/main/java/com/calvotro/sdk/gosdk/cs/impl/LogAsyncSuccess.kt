/*
 * Logs the value passed to a successful async callback at info level.
 */
package com.calvotro.sdk.gosdk.cs.impl

import timber.log.Timber

internal val logAsyncSuccess: (Any?) -> Unit = { Timber.i("EmptyApiCallback.onSuccess: $it") }
