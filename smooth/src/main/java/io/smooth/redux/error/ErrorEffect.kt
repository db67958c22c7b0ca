package io.smooth.redux.error

import io.smooth.way.redux.effect.Effect
import io.smooth.redux.state.error.Recoverable

/**
 * [Effect] that represent the error occurrence and triggers any side effects.
 *
 * @property error is [Throwable] than be used for error models mapping.
 * @property reason is any reason clarifying the [error] case which helps to understand the exact error scenario.
 * @property recoverable is an error recovery process if one exists.
 */
class ErrorEffect(val error: Throwable, val reason: Any, val recoverable: Recoverable? = null) : Effect()
