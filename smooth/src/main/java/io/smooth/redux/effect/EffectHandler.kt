/*
 * Contract for code that reacts to one effect type E; consumers look handlers up by that type.
 */
package io.smooth.redux.effect

import io.smooth.way.redux.effect.Effect

interface EffectHandler<E: Effect> {

    fun handleEffect(effect: E)
}
