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
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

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
    }

    protected abstract fun reduce(state: SmoothState<Content>, action: Any): SmoothState<Content>

    /**
     * Called while the base class is still constructing, before subclass properties are
     * initialised.
     */
    protected abstract fun initialState(): SmoothState<Content>

    /**
     * A state that DefaultActionsMiddleware built from a default action becomes the new state;
     * every other action goes to reduce.
     */
    val store = createThreadSafeStore(
        { state, action -> (action as? SmoothState<Content>) ?: reduce(state, action) },
        initialState(),
        applyMiddleware(
            *middlewares.toTypedArray()
        )
    )

    /**
     * First is null only for the initial pair. Each pair is kept until every collector has had it,
     * and a new collector gets the latest one first.
     */
    internal val stateFlow = MutableSharedFlow<Pair<SmoothState<Content>?, SmoothState<Content>>>(
        replay = 1,
        extraBufferCapacity = Int.MAX_VALUE,
    ).apply { tryEmit(null to store.state) }

    init {
        // Publish (previous, current) state pairs on every store update, from the constructor on
        store.subscribe {
            // Previous is the last published current state, e.g. (A, B) becomes (B, C) after
            // an update to C.
            val prevState = stateFlow.replayCache.last().second
            stateFlow.tryEmit(prevState to store.state)
        }
    }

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
