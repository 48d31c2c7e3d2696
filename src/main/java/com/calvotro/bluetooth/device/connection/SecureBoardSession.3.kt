package com.calvotro.bluetooth.device.connection

import android.util.Log
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.payment.api.session.SessionContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion

class SecureBoardSession {
    fun update(session: SessionContext, image: ByteArray): Flow<ProcessUpdate.ProgressInfo> = flow {
        // If bootloader entry fails, the flow completes without emitting anything, not even
        // STARTING_PROCESS.
        if (!enterBootloaderMode(session)) return@flow

        emit(ProcessUpdate.ProgressInfo(ProcessUpdate.ProcessStep.STARTING_PROCESS))

        // Errors from imageFlow are logged and swallowed by catch, so onCompletion only sees
        // failures from downstream or cancellation, and rethrows them.
        imageFlow(session, image)
            .catch { cause -> Log.w(logTag, cause) }
            .onCompletion { cause ->
                // Leave bootloader mode whether or not the update succeeded
                exitBootloaderMode(session)
                if (cause != null) {
                    Log.e(logTag, "Failed to update SP firmware", cause)
                    throw cause
                }
            }.collect { percent ->
                Log.d(logTag, "SecureBoard firmware update progress: $percent%")
                emit(ProcessUpdate.ProgressInfo(
                    ProcessUpdate.ProcessStep.PROCESS_UPDATE,
                    percent,
                    1,
                    1,
                ))
            }
        // A failed exit is only logged; PROCESS_COMPLETED is still emitted.
        exitBootloaderMode(session).onFailure { Log.e(logTag, "Failed to exit bootloader mode", it) }
        emit(ProcessUpdate.ProgressInfo(ProcessUpdate.ProcessStep.PROCESS_COMPLETED))
    }
}
