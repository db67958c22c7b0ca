/*
 * Holds one unbuffered channel shared by the middleware that sends and the consumer that drains
 * it.
 */
package io.smooth.way.redux.effect.controller

import io.smooth.way.redux.effect.Effect
import kotlinx.coroutines.channels.Channel

open class EffectsPublisher {

    private val effects: Channel<Effect> = Channel()

    fun effects(): Channel<Effect> = effects

    /**
     * Suspends until a consumer receives the effect, since a default Channel has no buffer.
     */
    suspend fun sendEffect(effect: Effect) {
        effects.send(effect)
    }

}
