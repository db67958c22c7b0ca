package io.smooth.redux.state.error

/**
 * Part of the [SmoothState] that is related to any error occurrence.
 *
 * Some part of this data can be triggered directly from [ErrorEffect]/[ErrorAction]
 *
 * @property error is [Throwable] that arises
 * @property errorType is [ErrorType];
 * refers to logic and behavior during manage the error
 * @property reason is any term or human-readable cause of the error
 * @property recoverable is opportunity to recover the initial state after an error if there is one (it can be different because of [ErrorType])
 */
data class ErrorSection(
    val error: Throwable,
    val errorType: ErrorType,
    val reason: Any,
    val recoverable: Recoverable? = null
)
