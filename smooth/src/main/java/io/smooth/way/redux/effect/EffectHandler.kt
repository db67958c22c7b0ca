/*
 * Handles one kind of Effect; EffectsConsumer looks up an instance by the effect's runtime class.
 */
package io.smooth.way.redux.effect

interface EffectHandler<E : Effect> {
    fun handleEffect(effect: E)
}
