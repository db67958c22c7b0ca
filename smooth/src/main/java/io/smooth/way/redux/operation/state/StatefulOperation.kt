/*
 * Turns a flow of operation states into dispatched actions. Execute collects the block's flow and,
 * for each state, calls the matching callback and sends every returned action in list order.
 * Subclasses supply the five callbacks, and a null list sends nothing for that state.
 */
package io.smooth.way.redux.operation.state

import io.smooth.way.common.Failure
import io.smooth.way.common.IntermediateProcessing
import io.smooth.way.common.NormalProcessing
import io.smooth.way.common.OpState
import io.smooth.way.common.Pending
import io.smooth.way.common.Resolution
import io.smooth.way.common.Success
import io.smooth.way.redux.action.OperationAction
import io.smooth.way.redux.operation.Operation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

abstract class StatefulOperation<Result>(private val block: () -> Flow<OpState<Result>>) : Operation() {

    override suspend fun execute() {
        // The block is invoked on every execute, so each run builds its own flow. collectLatest
        // cancels work for an older state when a newer one is emitted, so the rest of that state's
        // actions may not be sent.
        block()
            .collectLatest { state ->
                when (state) {
                    is Pending -> onPending()?.forEach { action(it) }
                    is NormalProcessing -> onNormalProcessing()?.forEach { action(it) }
                    is IntermediateProcessing -> onIntermediateProcessing(state.progress)?.forEach { action(it) }
                    is Success -> onSuccess(state.result)?.forEach { action(it) }
                    is Failure -> onFailure(state.error, state.resolution)?.forEach { action(it) }
                }
            }
    }

    protected abstract fun onPending(): List<OperationAction>?
    protected abstract fun onNormalProcessing(): List<OperationAction>?
    protected abstract fun onIntermediateProcessing(progress: Float): List<OperationAction>?
    protected abstract fun onSuccess(result: Result): List<OperationAction>?
    protected abstract fun onFailure(error: Throwable, resolution: Resolution?): List<OperationAction>?
}
