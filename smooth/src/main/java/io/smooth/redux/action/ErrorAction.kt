/*
 * Error details that DefaultActionsMiddleware copies, field by field, into the state's error
 * section.
 */
package io.smooth.redux.action

import io.smooth.redux.state.error.ErrorType
import io.smooth.redux.state.error.Recoverable

data class ErrorAction(
    val error: Throwable,
    val errorType: ErrorType,
    val reason: Any,
    val recoverable: Recoverable? = null
)
