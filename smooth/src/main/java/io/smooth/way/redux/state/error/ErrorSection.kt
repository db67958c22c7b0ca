/*
 * Pairs a Throwable with its ErrorType and an optional Resolution and Operation.
 */
package io.smooth.way.redux.state.error

import io.smooth.way.common.Resolution
import io.smooth.way.redux.operation.Operation

data class ErrorSection(
    val error: Throwable,
    val errorType: ErrorType,
    val resolution: Resolution?,
    val operation: Operation?
)
