package io.smooth.way.common

import io.smooth.redux.state.error.Recoverable

/**
 * Newer name of [Recoverable]: the recovery process that can be run after an error occurs.
 */
typealias Resolution = Recoverable
