/*
 * Lets an operation supply at most one pre-execute action and one error action. Each is wrapped as
 * a single-item list, or becomes null when the single hook returns null.
 */
package io.smooth.way.redux.operation

import io.smooth.way.common.Resolution
import io.smooth.way.redux.action.OperationAction

abstract class SimpleOperation : Operation() {

    abstract fun preExecuteAction(): OperationAction?

    override fun preExecuteActions(): List<OperationAction>? = preExecuteAction()?.let { listOf(it) }

    override fun onErrorActions(error: Throwable, resolution: Resolution?): List<OperationAction>? = onErrorAction(error, resolution)?.let { listOf(it) }

    abstract fun onErrorAction(error: Throwable, resolution: Resolution?): OperationAction?
}
