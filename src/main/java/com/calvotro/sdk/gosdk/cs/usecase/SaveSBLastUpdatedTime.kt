/*
 * Stores the date as epoch milliseconds under the identifier-based key that
 * IsSecureBoardTimeUpdateRequired reads for its seven-day check.
 */
package com.calvotro.sdk.gosdk.cs.usecase

import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil
import java.util.Date
import javax.inject.Inject

class SaveSBLastUpdatedTime @Inject constructor(
    private val preferenceUtil: CSPreferenceUtil,
) : Interactor<SaveSBLastUpdatedTime.Params, Unit>() {
    data class Params(val bluetoothIdentifier: String, val date: Date)

    override suspend fun doWork(params: Params) {
        val key = "SB_TIME_UPDATE:${params.bluetoothIdentifier}"
        preferenceUtil.saveLong(key, params.date.time)
    }
}
