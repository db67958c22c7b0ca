package io.smooth.way.redux.action

import io.smooth.way.redux.operation.Operation

/**
 * Action fired when operation takes time but it's not possible to track its progress
 * */
data class NormalProcessingAction(
    override val operation: Operation?
) : ProcessingAction(operation)
