/*
 * A completion callback that does nothing, for callers with no completion work.
 */
package com.calvotro.sdk.gosdk.cs.impl

internal val emptyAsyncComplete: () -> Unit = {}
