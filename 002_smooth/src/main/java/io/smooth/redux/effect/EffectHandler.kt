package io.smooth.redux.effect

/**
 * Found by an effect's runtime class in EffectsConsumer.
 */
interface EffectHandler<E: Effect> {

    fun handleEffect(effect: E)
}
