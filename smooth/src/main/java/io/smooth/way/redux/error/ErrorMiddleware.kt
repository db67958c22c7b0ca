/*
 * Redux middleware that sits in the dispatch chain and hands the next handler either the incoming
 * action or a replacement. Error actions typed EFFECT are swapped for an ErrorEffect built from
 * them. Other error types and non-error actions pass on unchanged, and whatever next returns is
 * returned.
 */
package io.smooth.way.redux.error

import io.smooth.way.redux.action.ErrorAction
import io.smooth.way.redux.state.SmoothState
import io.smooth.way.redux.state.error.ErrorType
import org.reduxkotlin.Store

class ErrorMiddleware<Content> : (Store<SmoothState<Content>>) -> ((Any) -> Any) -> (Any) -> Any {

    // Error actions of type EFFECT are passed on as ErrorEffect instead of the action itself
    override fun invoke(store: Store<SmoothState<Content>>): ((Any) -> Any) -> (Any) -> Any = { next ->
        { action ->
            if (action is ErrorAction) {
                when (action.errorType) {
                    ErrorType.EFFECT -> next(action.toEffect())
                    else -> next(action)
                }
            } else {
                next(action)
            }
        }
    }

    /**
     * Copies error, resolution and operation one to one, so the effect holds exactly what the
     * action held.
     */
    private fun ErrorAction.toEffect(): ErrorEffect = ErrorEffect(
        reason = error,
        resolution = resolution,
        operation = operation,
    )
}
