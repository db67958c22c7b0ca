/*
 * Fills in the stateful callbacks with defaults. The pre-execute, pending and normal-processing
 * steps each produce one normal-processing action. Progress yields one intermediate action
 * carrying that value, and a failure reuses the operation's error actions.
 */
package io.smooth.way.redux.operation.state

import io.smooth.way.common.OpState
import io.smooth.way.common.Resolution
import io.smooth.way.redux.action.OperationAction
import kotlinx.coroutines.flow.Flow

abstract class DefaultStatefulOperation<Result>(block: () -> Flow<OpState<Result>>) : StatefulOperation<Result>(block) {

    override fun preExecuteActions(): List<OperationAction>? = onNormalProcessing()

    override fun onPending(): List<OperationAction>? = onNormalProcessing()

    override fun onNormalProcessing(): List<OperationAction>? =
        listOf(createNormalProcessingAction())

    override fun onIntermediateProcessing(progress: Float): List<OperationAction>? =
        listOf(createIntermediateProcessingAction(progress))

    override fun onFailure(error: Throwable, resolution: Resolution?): List<OperationAction>? =
        onErrorActions(error, resolution)
}
