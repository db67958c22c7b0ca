package io.smooth.way.redux

import io.smooth.way.redux.action.DefaultActionsMiddleware
import io.smooth.way.redux.crash.CrashReporterMiddleware
import io.smooth.way.redux.effect.controller.EffectsPublisher
import io.smooth.way.redux.effect.redux.EffectsMiddleware
import io.smooth.way.redux.error.ErrorMiddleware
import io.smooth.redux.logger.Logger
import io.smooth.way.redux.logger.LoggerMiddleware
import io.smooth.way.redux.operation.Operation
import io.smooth.way.redux.operation.OperationExecutor
import io.smooth.way.redux.state.SmoothState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import org.reduxkotlin.Store
import org.reduxkotlin.applyMiddleware
import org.reduxkotlin.createThreadSafeStore

abstract class SmoothRedux<Content>(
    coroutineScope: CoroutineScope,
    logger: Logger?,
) : EffectsPublisher(), OperationExecutor<Content> {

    /**
     * Order matters: the first middleware sees each dispatched action first and wraps all later
     * ones.
     */
    private val middlewares =
        mutableListOf(
            ErrorMiddleware<Content>(),
            EffectsMiddleware<Content>(coroutineScope = coroutineScope, effectsPublisher = this),
            DefaultActionsMiddleware<Content>(),
        )

    /**
     * Runs before store is declared, so logger middlewares appended here are included when the
     * store is built.
     */
    init {
        if (logger != null) {
            middlewares.add(LoggerMiddleware(logger))
            middlewares.add(CrashReporterMiddleware(logger))
        }

        coroutineScope.launch(Dispatchers.IO) {
            // Publish (previous, current) state pairs on every store update
            store.subscribe {
                // Previous is the last published current state, e.g. (A, B) becomes (B, C) after
                // an update to C.
                val prevState = stateFlow.value.second
                stateFlow.value = prevState to store.state
            }
        }
    }

    protected abstract fun reduce(state: SmoothState<Content>, action: Any): SmoothState<Content>

    /**
     * Called while the base class is still constructing, before subclass properties are
     * initialised.
     */
    protected abstract fun initialState(): SmoothState<Content>

    val store = createThreadSafeStore(
        ::reduce,
        initialState(),
        applyMiddleware(
            *(middlewares.toTypedArray())
        )
    )

    /**
     * First is null only for the initial pair.
     */
    internal val stateFlow = MutableStateFlow<Pair<SmoothState<Content>?, SmoothState<Content>>>(null to store.state)

    fun stateFlow(): Flow<Pair<SmoothState<Content>?, SmoothState<Content>>> {
        return stateFlow
    }

    fun action(action: Any) {
        store.dispatch(action)
    }

    fun executeOperation(coroutineScope: CoroutineScope, operation: Operation) {
        super.executeOperation(redux = this, coroutineScope, operation)
    }
}
