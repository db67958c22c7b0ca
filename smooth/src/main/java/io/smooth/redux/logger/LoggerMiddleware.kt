package io.smooth.redux.logger

import io.smooth.redux.logger.LogLevel.DEBUG
import io.smooth.redux.state.SmoothState
import org.reduxkotlin.Dispatcher
import org.reduxkotlin.Middleware
import org.reduxkotlin.Store

/**
 * Logging middleware logs every dispatched [Action] or [Effect] and the next state.
 *
 * @property logger logger implementation.
 */
class LoggerMiddleware<Content>(private val logger: Logger) : Middleware<SmoothState<Content>> {
    override fun invoke(store: Store<SmoothState<Content>>): (next: Dispatcher) -> Dispatcher =
        { next -> // next dispatcher function in the middleware chain
            { action ->
                val result = next(action) // pass dispatch action to the next dispatcher
                // Logged after next returns, so store.state below holds the state after the rest
                // of the chain and the reducer ran.
                logger.log(DEBUG, "DISPATCH action: ${action::class.simpleName}: $action")
                logger.log(DEBUG, "Next state: ${store.state}")
                // The downstream result is returned unchanged.
                result
            }
        }
}
