/*
 * A processing state carrying a Float progress alongside the inherited, nullable Operation.
 */
package io.smooth.way.redux.state.processing

import io.smooth.way.redux.operation.Operation

data class IntermediateProcessingSection(
    val progress: Float,
    override val operation: Operation?
) : ProcessingSection(operation)
