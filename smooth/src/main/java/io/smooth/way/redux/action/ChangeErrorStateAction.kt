/*
 * Action that carries a new error section state, optionally tied to an operation.
 */
package io.smooth.way.redux.action

import io.smooth.way.redux.operation.Operation

class ChangeErrorStateAction(
    val newState: SectionState,
    operation: Operation?,
) : OperationAction(operation)
