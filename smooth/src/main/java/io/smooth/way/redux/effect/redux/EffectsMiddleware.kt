/*
 * Redux middleware that diverts Effect actions: each is sent to the EffectsPublisher from a new
 * coroutine in the given scope and never reaches next or the reducer. All other actions pass
 * through unchanged.
 */
package io.smooth.way.redux.effect.redux

import io.smooth.way.redux.effect.Effect
import io.smooth.way.redux.effect.controller.EffectsPublisher
import io.smooth.way.redux.state.SmoothState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.reduxkotlin.Store

class EffectsMiddleware<Content>(
    private val coroutineScope: CoroutineScope,
    private val effectsPublisher: EffectsPublisher
) :
    (Store<SmoothState<Content>>) -> ((Any) -> Any) -> (Any) -> Any {
    override fun invoke(store: Store<SmoothState<Content>>): ((Any) -> Any) -> (Any) -> Any {
        return { next: (Any) -> Any ->
            { action: Any ->
                if (action is Effect) {
                    // Launching keeps dispatch from suspending, since sendEffect waits for a
                    // consumer; for an effect, dispatch returns this Job instead of next's result.
                    coroutineScope.launch {
                        effectsPublisher.sendEffect(action)
                    }
                } else {
                    next(action)
                }
            }
        }
    }
}
