/*
 * Holds a rendezvous channel that carries effects from senders to the listening consumer, so
 * sendEffect suspends until a receiver takes the effect.
 */
package io.smooth.redux.effect.controller

import io.smooth.way.redux.effect.Effect
import kotlinx.coroutines.channels.Channel

open class EffectsPublisher {
    private val effects: Channel<Effect> = Channel()

    fun effects() = effects

    suspend fun sendEffect(effect: Effect) {
        effects.send(effect)
    }
}
