/*
 * Decides whether a secure-board time update is due, using the timestamp that
 * SaveSBLastUpdatedTime stores under the same identifier-based key.
 */
package com.calvotro.sdk.gosdk.cs.usecase

import com.calvotro.sdk.gosdk.cs.util.CSPreferenceUtil
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class IsSecureBoardTimeUpdateRequired @Inject constructor(
    private val preferenceUtil: CSPreferenceUtil,
) : Interactor<String, Boolean>() {

    private fun hasPassedTimeInMillis(dateFrom: Date, timeInMilliSeconds: Long): Boolean {
        return System.currentTimeMillis() - dateFrom.time >= timeInMilliSeconds
    }

    override suspend fun doWork(params: String): Boolean {
        val key = "SB_TIME_UPDATE:$params"
        val res = preferenceUtil.getLongValue(key)
        // A stored -1 counts as never updated, giving true.
        val lastUpdatedTime = if (res != -1L) Date(res) else null
        return if (lastUpdatedTime != null) {
            val timePassed = TimeUnit.DAYS.toMillis(7)
            // True once seven days or more have passed, e.g. saved 604800000 ms ago returns true.
            hasPassedTimeInMillis(lastUpdatedTime, timePassed)
        } else true
    }
}
