/*
 * Intercepts Effect actions in the dispatch chain and sends them to the publisher on a new
 * coroutine, so dispatch returns without waiting for a listener. All other actions continue to
 * next unchanged.
 */
package io.smooth.redux.effect.redux

import io.smooth.redux.effect.controller.EffectsPublisher
import io.smooth.way.redux.effect.Effect
import io.smooth.redux.state.SmoothState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.reduxkotlin.Middleware
import org.reduxkotlin.Store

class EffectsMiddleware<Content>(
    private val coroutineScope: CoroutineScope,
    private val effectsPublisher: EffectsPublisher
) : Middleware<SmoothState<Content>> {

    override operator fun invoke(store: Store<SmoothState<Content>>): (next: (Any) -> Any) -> (Any) -> Any = { next ->
        { action: Any ->
            // Effects go to the publisher instead of the rest of the chain
            if (action is Effect) {
                // A separate coroutine is needed because sendEffect suspends until a consumer
                // receives; if no consumer is listening, this coroutine stays suspended.
                coroutineScope.launch {
                    effectsPublisher.sendEffect(action)
                }
            } else {
                next(action)
            }
        }
    }
}
