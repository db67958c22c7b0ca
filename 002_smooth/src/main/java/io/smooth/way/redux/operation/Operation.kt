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
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

abstract class Operation {

    private val errorsFlow = MutableSharedFlow<Failure<*>>()

    private fun errorsFlow(): Flow<Failure<*>> {
        return errorsFlow
    }

    /**
     * No replay: an action emitted while nobody collects is dropped, so collect the returned flow
     * promptly.
     */
    private val actionsFlow = MutableSharedFlow<Any>()

    fun actionsFlow(): Flow<Any> {
        return actionsFlow
    }

    /**
     * Null or empty means no actions are emitted.
     */
    abstract fun preExecuteActions(): List<Any>?
    abstract suspend fun execute()
    abstract fun postExecutionActions(): List<Any>?

    suspend fun action(action: Any) {
        actionsFlow.emit(action)
    }

    /**
     * Turned into actions only while an execute(scope) collector is running.
     */
    suspend fun onError(error: Throwable, resolution: Resolution?) {
        errorsFlow.emit(Failure<Nothing>(error = error, resolution = resolution))
    }

    abstract fun onErrorActions(error: Throwable, resolution: Resolution?): List<OperationAction>?

    fun execute(
        coroutineScope: CoroutineScope,
        dispatcher: CoroutineDispatcher = Dispatchers.IO,
    ): Flow<Any> {
        coroutineScope.launch(dispatcher) {

            // Shared flows never complete, so this collector lives until coroutineScope is
            // cancelled; each call adds another.
            errorsFlow()
                .onEach {
                    onErrorActions(it.error, it.resolution)?.forEach { action(it) }
                }.launchIn(coroutineScope)

            preExecuteActions()?.forEach { action(it) }
            // Post-execution actions follow only a normal return from execute(); if it throws they
            // are skipped.
            launch {
                execute()
                postExecutionActions()?.forEach { action(it) }
            }
        }

        return actionsFlow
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
