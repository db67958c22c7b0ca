package io.smooth.way.redux.action

import io.smooth.way.redux.operation.Operation

/**
 * Action fired when operation takes time and it's possible to track its progress
 * */
data class IntermediateProcessingAction(
    val progress: Float,
    override val operation: Operation?
) : ProcessingAction(operation)
