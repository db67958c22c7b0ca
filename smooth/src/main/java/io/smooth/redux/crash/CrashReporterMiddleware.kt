/*
 * Wraps each dispatched action in a try block, so an exception raised by the rest of the chain
 * reaches the logger before it propagates to whoever called dispatch.
 */
package io.smooth.redux.crash

import io.smooth.redux.logger.Logger
import io.smooth.redux.state.SmoothState
import org.reduxkotlin.Middleware
import org.reduxkotlin.Store

class CrashReporterMiddleware<Content>(
    private val logger: Logger
) : Middleware<SmoothState<Content>> {

    // Logs exceptions thrown further down the chain, then rethrows them
    override operator fun invoke(store: Store<SmoothState<Content>>): (next: (Any) -> Any) -> (Any) -> Any = { next ->
        {
            try {
                next(it)
            } catch (exc: Exception) {
                logger.logError(exc)
                throw exc
            }
        }
    }
}
