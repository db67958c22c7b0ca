/*
 * Drains effects from a publisher's channel and passes each one to the handler registered for its
 * runtime class. Implementers provide the registration and lookup storage.
 */
package io.smooth.redux.effect.controller

import io.smooth.way.redux.effect.Effect
import io.smooth.redux.effect.EffectHandler
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlin.reflect.KClass

interface EffectsConsumer {

    suspend fun listen(effectsPublisher: EffectsPublisher) {
        effectsPublisher.effects().receiveAsFlow().collectLatest { effect ->
            handleEffect(effect)
        }
    }

    fun <E : Effect> handleEffect(effect: E) {
        (getHandler(effect::class) as? EffectHandler<E>)?.handleEffect(effect)
    }

    fun <E : Effect> registerHandler(effectKlass: KClass<E>, effectHandler: EffectHandler<E>)
    fun <E : Effect> getHandler(effectKClass: KClass<E>): EffectHandler<E>?
}
