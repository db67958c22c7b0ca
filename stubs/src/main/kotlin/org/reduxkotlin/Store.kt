/*
 * Stand-in for the Redux store library (package org.reduxkotlin) that the smooth sources import.
 * No registry reachable from this project's build serves it, so this small working replacement
 * holds only what those sources call: a thread-safe store, its middleware chain, and subscribers.
 */
package org.reduxkotlin

typealias Dispatcher = (action: Any) -> Any

typealias Reducer<State> = (state: State, action: Any) -> State

typealias Middleware<State> = (store: Store<State>) -> (next: Dispatcher) -> Dispatcher

/**
 * What [applyMiddleware] returns and [createThreadSafeStore] takes: wraps the store's own
 * dispatcher, which runs the reducer, into the one that [Store.dispatch] calls.
 */
typealias StoreEnhancer<State> = (store: Store<State>, reduceDispatcher: Dispatcher) -> Dispatcher

interface Store<State> {
    val state: State

    fun dispatch(action: Any): Any

    /**
     * [listener] is called after each reduced action; the returned function unsubscribes it.
     */
    fun subscribe(listener: () -> Unit): () -> Unit
}

/**
 * The first middleware given is the outermost one: it sees each dispatched action first.
 */
fun <State> applyMiddleware(vararg middlewares: Middleware<State>): StoreEnhancer<State> =
    { store, reduceDispatcher ->
        middlewares.foldRight(reduceDispatcher) { middleware, next -> middleware(store)(next) }
    }

/**
 * Dispatch and state are guarded by one lock, so any thread may use the store.
 */
fun <State> createThreadSafeStore(
    reducer: Reducer<State>,
    preloadedState: State,
    enhancer: StoreEnhancer<State>,
): Store<State> = ThreadSafeStore(reducer, preloadedState, enhancer)

private class ThreadSafeStore<State>(
    private val reducer: Reducer<State>,
    preloadedState: State,
    enhancer: StoreEnhancer<State>,
) : Store<State> {
    private val lock = Any()
    private val listeners = mutableListOf<() -> Unit>()
    private var currentState = preloadedState
    private val dispatcher: Dispatcher = enhancer(this, ::reduce)

    override val state: State
        get() = synchronized(lock) { currentState }

    override fun dispatch(action: Any): Any = synchronized(lock) { dispatcher(action) }

    override fun subscribe(listener: () -> Unit): () -> Unit {
        synchronized(lock) { listeners.add(listener) }
        return { synchronized(lock) { listeners.remove(listener) } }
    }

    private fun reduce(action: Any): Any {
        currentState = reducer(currentState, action)
        listeners.toList().forEach { it() }
        return action
    }
}
