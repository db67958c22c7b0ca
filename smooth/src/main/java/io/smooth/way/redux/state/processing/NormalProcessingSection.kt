/*
 * A processing state with only a nullable Operation and no progress value.
 */
package io.smooth.way.redux.state.processing

import io.smooth.way.redux.operation.Operation

data class NormalProcessingSection(
    override val operation: Operation?
) : ProcessingSection(operation)
