package com.calvotro.sdk.gosdk.cs.usecase

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * **Use Case** Interactors implement the domain-specific business logic.
 *
 * IMPORTANT: Implement **doWork** for business logic
 */
abstract class Interactor<in P, R: Any> {
    /**
     * This flow is cold. Nothing runs until it is collected, and each collection runs prepare and
     * doWork again.
     */
    open operator fun invoke(params : P): Flow<R> = flow {
        emit(execute(params))
    }


    /**
     * prepare always runs before doWork. If prepare throws, doWork is skipped.
     */
    suspend fun execute(params : P): R {
        prepare(params)
        return doWork(params)
    }

    /**
     * Any throwable from prepare or doWork, except cancellation, becomes a failure result instead of being thrown.
     */
    suspend fun getResult(params: P): Result<R> {
        return try {
            Result.success(execute(params))
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Throwable) {
            Result.failure(ex)
        }
    }

    protected open suspend fun prepare(params : P) {}

    protected abstract suspend fun doWork(params : P) : R
}
