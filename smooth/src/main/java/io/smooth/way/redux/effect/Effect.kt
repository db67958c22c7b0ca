/*
 * Open base class: any action extending it is diverted by EffectsMiddleware to the
 * EffectsPublisher instead of the reducer.
 */
package io.smooth.way.redux.effect

open class Effect
