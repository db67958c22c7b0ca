package io.smooth.way.redux.action

import io.smooth.way.common.Resolution
import io.smooth.way.redux.operation.Operation
import io.smooth.way.redux.state.error.ErrorType

/**
 * Action fired when operation fails
 * */
data class ErrorAction(
    val error: Throwable,
    val errorType: ErrorType,
    val resolution: Resolution?,
    override val operation: Operation?
) : OperationAction(operation)
