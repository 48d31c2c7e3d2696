/*
 * Passes only sessions whose header reports a BLE connection and rejects every other connection
 * type.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.api.session.SessionContext

internal object ForceUpdateSb565Filter : (SessionContext) -> Boolean {
  override fun invoke(it: SessionContext): Boolean {
    return it.header.connectionType == ConnectionInfo.ConnectionType.BLE
  }
}
