package io.smooth.redux.state.error

/**
 * Recovery process that can be run after an error occurs.
 */
interface Recoverable {
    /**
     * Suspending, so it can only be called from a coroutine.
     */
    suspend fun recover()
}
