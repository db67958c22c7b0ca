/*
 * Drains an EffectsPublisher's channel in a coroutine and sends each effect to the handler found
 * for its runtime class. Implementers supply handler storage through registerHandler and
 * getHandler.
 */
package io.smooth.way.redux.effect.controller

import io.smooth.way.redux.effect.Effect
import io.smooth.way.redux.effect.EffectHandler
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow

interface EffectsConsumer {

    /**
     * receiveAsFlow fans out, so each effect reaches only one collector; calling listen twice on
     * one publisher splits effects between them.
     */
    fun listen(coroutineScope: CoroutineScope, effectsPublisher: EffectsPublisher) {
        effectsPublisher.effects()
            .receiveAsFlow()
            .onEach { handleEffect(it) }
            .launchIn(coroutineScope)
    }

    /**
     * getHandler gets the runtime class, not the declared type; a null result drops the effect
     * silently.
     */
    @Suppress("UNCHECKED_CAST")
    fun <E : Effect> handleEffect(effect: E) {
        (getHandler(effect::class) as? EffectHandler<E>)?.handleEffect(effect)
    }

    fun <E : Effect> registerHandler(effectKlass: KClass<E>, effectHandler: EffectHandler<E>)

    fun <E : Effect> getHandler(effectKClass: KClass<E>): EffectHandler<E>?

}
