/*
 * Three SDK lifecycle states; only NotReady carries data, an optional error defaulting to null.
 */
package com.calvotro.sdk.gosdk.cs.model

import com.calvotro.sdk.gosdk.model.CSCloverError

sealed class CSSdkState {
    object Initializing : CSSdkState()
    data class NotReady(val error: CSCloverError? = null) : CSSdkState()
    object Ready : CSSdkState()
}
