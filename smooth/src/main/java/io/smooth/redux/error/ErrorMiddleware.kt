package io.smooth.redux.error

import io.smooth.redux.action.ErrorAction
import io.smooth.redux.state.SmoothState
import io.smooth.redux.state.error.ErrorType.EFFECT
import org.reduxkotlin.Dispatcher
import org.reduxkotlin.Middleware
import org.reduxkotlin.Store

/**
 * Set of algorithms to be used at different stages of [Action] processing.
 *
 * Error actions of type [EFFECT] are passed on as [ErrorEffect], all other actions are passed on unchanged.
 */
class ErrorMiddleware<Content> : Middleware<SmoothState<Content>> {
    override fun invoke(store: Store<SmoothState<Content>>): (next: Dispatcher) -> Dispatcher =
        { next -> // next dispatcher function in the middleware chain
            { action ->
                if (action is ErrorAction) {
                    // Only EFFECT errors become an ErrorEffect; SOFT and HARD error actions reach
                    // the next dispatcher unchanged as ErrorAction.
                    if (action.errorType == EFFECT) {
                        // The ErrorAction is replaced here, so later middleware and reducers see
                        // only the ErrorEffect, never the original action.
                        next(toEffect(action))
                    } else {
                        next(action)
                    }
                } else {
                    next(action)
                }
            }
        }

    private fun toEffect(action: ErrorAction) = ErrorEffect(action.error, action.reason, action.recoverable)
}
