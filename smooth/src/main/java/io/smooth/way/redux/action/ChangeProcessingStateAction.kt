/*
 * Action that carries a new processing section state, optionally tied to an operation.
 */
package io.smooth.way.redux.action

import io.smooth.way.redux.operation.Operation

class ChangeProcessingStateAction(
    val newState: SectionState,
    operation: Operation?,
) : OperationAction(operation)
