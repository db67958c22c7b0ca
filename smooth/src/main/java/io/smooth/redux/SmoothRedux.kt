package io.smooth.redux

import io.smooth.redux.action.DefaultActionsMiddleware
import io.smooth.redux.crash.CrashReporterMiddleware
import io.smooth.redux.effect.controller.EffectsPublisher
import io.smooth.redux.effect.redux.EffectsMiddleware
import io.smooth.redux.error.ErrorMiddleware
import io.smooth.redux.logger.Logger
import io.smooth.redux.logger.LoggerMiddleware
import io.smooth.redux.state.SmoothState
import kotlinx.coroutines.CoroutineScope
import org.reduxkotlin.Middleware
import org.reduxkotlin.Store
import org.reduxkotlin.applyMiddleware
import org.reduxkotlin.createThreadSafeStore

/**
 * [SmoothRedux] is a base class for handling complex logic with ReduxKotlin store.
 * It combines Store, Reducer and Effects handling,
 * as well as middlewares for logging, error handling, shipping crash reports to various systems
 */
abstract class SmoothRedux<Content>(
    coroutineScope: CoroutineScope,
    logger: Logger?,
) : EffectsPublisher(),
    (SmoothState<Content>, Any) -> SmoothState<Content> {

    /**
     * Order matters: applyMiddleware makes the first entry the outermost wrapper, so
     * ErrorMiddleware sees every dispatch before the others.
     */
    private val middlewares: MutableList<Middleware<SmoothState<Content>>> =
        mutableListOf(
            ErrorMiddleware(),
            EffectsMiddleware(coroutineScope, this),
            DefaultActionsMiddleware()
        )

    /**
     * This must run before the store is built, so the logger and crash middlewares are included.
     * They go last, as the innermost wrappers.
     */
    init {
        logger?.let {
            middlewares.add(LoggerMiddleware(it))
            middlewares.add(CrashReporterMiddleware(it))
        }
    }

    /**
     * The class itself is the reducer, but a state that DefaultActionsMiddleware built from a
     * default action becomes the new state. initialState() runs during base construction, so it
     * must not read subclass fields.
     */
    val store: Store<SmoothState<Content>> = createThreadSafeStore(
        reducer = { state, action -> (action as? SmoothState<Content>) ?: this(state, action) },
        preloadedState = initialState(),
        enhancer = applyMiddleware(*middlewares.toTypedArray())
    )

    protected abstract fun initialState(): SmoothState<Content>
}
