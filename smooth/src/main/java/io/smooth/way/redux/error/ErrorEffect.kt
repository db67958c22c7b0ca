/*
 * Wraps a failure, its optional resolution and its optional originating operation as an effect.
 */
package io.smooth.way.redux.error

import io.smooth.way.common.Resolution
import io.smooth.way.redux.effect.Effect
import io.smooth.way.redux.operation.Operation

class ErrorEffect(
    val reason: Throwable,
    val resolution: Resolution?,
    val operation: Operation?,
) : Effect()
