/*
 * Pairs every progress update with C600_SB, so the readers mapper treats the whole update stream
 * as an SB update.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.ProcessUpdate

internal object CheckAndUpdateReadersPair : (ProcessUpdate.ProgressInfo) -> Pair<DeviceModel, ProcessUpdate.ProgressInfo> {
  override fun invoke(progressInfo: ProcessUpdate.ProgressInfo): Pair<DeviceModel, ProcessUpdate.ProgressInfo> {
    return Pair(DeviceModel.C600_SB, progressInfo)
  }
}
