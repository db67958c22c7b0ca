/*
 * Runs an operation's action flow in the given scope and dispatches each emitted action to redux
 * as it arrives.
 */
package io.smooth.way.redux.operation

import io.smooth.way.redux.SmoothRedux
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

interface OperationExecutor<Content> {

    fun executeOperation(
        redux: SmoothRedux<Content>,
        coroutineScope: CoroutineScope,
        operation: Operation,
    ) {
        // launchIn returns at once, and the job is not kept here, so this call does not wait for
        // the operation.
        operation
            .execute(coroutineScope)
            .onEach {
                redux.action(it)
            }
            .launchIn(coroutineScope)
    }
}
