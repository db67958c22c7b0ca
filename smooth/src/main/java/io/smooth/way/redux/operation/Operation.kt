/*
 * Runs a unit of work in a coroutine and streams the actions it wants dispatched. execute(scope)
 * sends the pre-execute actions, runs execute() in a child coroutine, then sends the
 * post-execution actions. Meanwhile a collector turns failures passed to onError into the actions
 * from onErrorActions. All of these, and anything sent through action(), pass through one
 * unlimited channel that is returned as a flow.
 */
package io.smooth.way.redux.operation

import io.smooth.way.common.Failure
import io.smooth.way.common.Resolution
import io.smooth.way.redux.action.ErrorAction
import io.smooth.way.redux.action.IntermediateProcessingAction
import io.smooth.way.redux.action.NormalProcessingAction
import io.smooth.way.redux.action.OperationAction
import io.smooth.way.redux.action.ProcessingAction
import io.smooth.way.redux.state.error.ErrorType

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

abstract class Operation {

    /**
     * With unlimited capacity, onError's send never waits, and failures queue until the collector
     * started in execute(scope) reads them.
     */
    private val errorsChannel = Channel<Failure<*>>(Channel.UNLIMITED)

    private fun errorsFlow(): Flow<Failure<*>> {
        return errorsChannel.receiveAsFlow()
    }

    /**
     * Buffered: an action emitted before anybody collects waits for the collector, and each
     * action goes to one collector.
     */
    private val actionsChannel = Channel<Any>(Channel.UNLIMITED)

    /**
     * Each call wraps the same channel, so several collectors split the actions between them
     * instead of each seeing all of them.
     */
    fun actionsFlow(): Flow<Any> {
        return actionsChannel.receiveAsFlow()
    }

    abstract fun preExecuteActions(): List<Any>?
    abstract suspend fun execute()
    abstract fun postExecutionActions(): List<Any>?

    suspend fun action(action: Any) {
        actionsChannel.send(action)
    }

    /**
     * Turned into actions by the collector that execute(scope) starts.
     */
    suspend fun onError(error: Throwable, resolution: Resolution?) {
        errorsChannel.send(Failure<Nothing>(error = error, resolution = resolution))
    }

    abstract fun onErrorActions(error: Throwable, resolution: Resolution?): List<OperationAction>?

    fun execute(
        coroutineScope: CoroutineScope,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
    ): Flow<Any> {
        coroutineScope.launch(dispatcher) {

            // The errors channel is never closed, so this collector lives until coroutineScope is
            // cancelled; each call adds another.
            errorsFlow()
                .onEach {
                    onErrorActions(it.error, it.resolution)?.forEach { action(it) }
                }.launchIn(coroutineScope)

            // These are sent before the child coroutine starts, so they reach the channel ahead of
            // anything execute() emits.
            preExecuteActions()?.forEach { action(it) }
            // This is a child of the outer launch; if execute() throws, the post-execution actions
            // are not sent.
            launch {
                execute()
                postExecutionActions()?.forEach { action(it) }
            }
        }

        // This returns at once, before the launched work runs; actions wait in the channel until
        // someone collects them.
        return actionsFlow()
    }

    fun createNormalProcessingAction(): ProcessingAction {
        return NormalProcessingAction(this)
    }

    fun createIntermediateProcessingAction(progress: Float): ProcessingAction {
        return IntermediateProcessingAction(progress = progress, this)
    }

    fun createErrorAction(error: Throwable, errorType: ErrorType, resolution: Resolution?): ErrorAction {
        return ErrorAction(error = error, errorType = errorType, resolution = resolution, this)
    }
}
