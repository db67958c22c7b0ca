/*
 * Sealed base for processing states, so a when over its subclasses can be exhaustive.
 */
package io.smooth.way.redux.state.processing

import io.smooth.way.redux.operation.Operation

sealed class ProcessingSection(
    open val operation: Operation?
)
