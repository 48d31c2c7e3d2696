/*
 * Interactor base whose prepare is empty, so execute runs only doWork.
 */
package com.calvotro.sdk.gosdk.cs.usecase

abstract class AuthorizedInteractor<in P, R: Any> : Interactor<P, R>() {
    override suspend fun prepare(params: P) {}
}
