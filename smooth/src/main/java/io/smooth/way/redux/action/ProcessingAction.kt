/*
 * Sealed, letting the middleware map processing actions without an else branch.
 */
package io.smooth.way.redux.action

import io.smooth.way.redux.operation.Operation

sealed class ProcessingAction(override val operation: Operation?) : OperationAction(operation)
