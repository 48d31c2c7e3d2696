/*
 * Adapts AuthorizedInteractor to Unit input: the no-argument invoke, execute and getResult pass
 * Unit, and subclasses implement the no-argument doWork.
 */
package com.calvotro.sdk.gosdk.cs.usecase

import kotlinx.coroutines.flow.Flow

abstract class AuthorizedInteractorWithoutParams<R: Any> : AuthorizedInteractor<Unit, R>() {
    operator fun invoke(): Flow<R> = invoke(Unit)
    suspend fun execute() : R = execute(Unit)
    suspend fun getResult(): Result<R> = getResult(Unit)

    protected abstract suspend fun doWork() : R

    override suspend fun doWork(params: Unit): R = doWork()
}
