/*
 * Disconnects the session lifecycle as a Completable; each subscription calls disconnect again.
 */
package com.calvotro.payment.factory

import com.calvotro.payment.api.session.SessionLifecycle
import kotlinx.coroutines.rx2.rxCompletable
import javax.inject.Inject

class RefreshSynchronizer @Inject constructor(val repository: SessionLifecycle) {

    fun toCompletable() = rxCompletable {
        repository.disconnect()
    }

}
