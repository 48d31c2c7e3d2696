package com.calvotro.sdk.gosdk.cs.usecase

import kotlinx.coroutines.flow.Flow

/**
 * **Use Case** Interactors implement the domain-specific business logic.
 *
 * IMPORTANT: Implement **doWork** for business logic
 */
abstract class InteractorWithoutParams<R: Any>: Interactor<Unit, R>() {
    operator fun invoke(): Flow<R> = invoke(Unit)
    suspend fun execute() : R = execute(Unit)
    suspend fun getResult(): Result<R> = getResult(Unit)

    protected abstract suspend fun doWork() : R

    /**
     * Forwards the Unit-parameter contract to the no-arg doWork, so subclasses implement only
     * that.
     */
    override suspend fun doWork(params: Unit): R = doWork()
}
