/*
 * Tests the SmoothRedux in which the subclass itself is the reducer, through invoke. Counter holds
 * one Int as content and records every action that reaches invoke, so an empty record shows that
 * an action was handled before the reducer. The tests cover reducing, default error and processing
 * actions becoming state copies, effects and EFFECT-type errors reaching an EffectsConsumer, and
 * logging when the reducer fails. Each test builds its own store on a scope that is cancelled
 * after it.
 */
package io.smooth.redux

import io.smooth.RecordingLogger
import io.smooth.redux.action.ErrorAction
import io.smooth.redux.action.ProcessingAction
import io.smooth.redux.effect.EffectHandler
import io.smooth.redux.effect.controller.EffectsConsumer
import io.smooth.redux.error.ErrorEffect
import io.smooth.redux.logger.Logger
import io.smooth.redux.state.SmoothState
import io.smooth.redux.state.error.ErrorSection
import io.smooth.redux.state.error.ErrorType
import io.smooth.redux.state.error.Recoverable
import io.smooth.redux.state.processing.ProcessingSection
import io.smooth.redux.state.processing.ProcessingType
import io.smooth.way.redux.effect.Effect
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import java.util.Collections
import kotlin.reflect.KClass

/**
 * A data class, so recorded actions compare by value in R1 and print as Add(n=1) in R4.
 */
data class Add(val n: Int)

/**
 * Reducing Boom throws, so failure logging can be tested.
 */
object Boom

/**
 * An effect with no fields; it is checked by identity.
 */
class Toast : Effect()

/** The caller's part: a store of one number, which is itself the reducer. */
class Counter(scope: CoroutineScope, logger: Logger? = null) : SmoothRedux<Int>(scope, logger) {
    /**
     * Every action that reached invoke, in order. Default actions and effects must leave it empty.
     */
    val reduced: MutableList<Any> = Collections.synchronizedList(mutableListOf())

    /**
     * Content starts at 0 and is non-null, so Add can add to contentSection directly.
     */
    override fun initialState() = SmoothState(
        ProcessingSection(ProcessingType.NORMAL, reason = "idle"),
        ErrorSection(IllegalStateException("none"), ErrorType.SOFT, "none"),
        0,
    )

    /**
     * The store's reducer calls this only for actions that are not already a whole state.
     */
    override fun invoke(state: SmoothState<Int>, action: Any): SmoothState<Int> {
        reduced += action
        return when (action) {
            is Add -> state.copy(contentSection = state.contentSection + action.n)
            is Boom -> throw IllegalStateException("boom")
            else -> state
        }
    }
}

class SmoothReduxTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own scope, which is
     * cancelled afterwards.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    @AfterEach
    fun cancelScope() = scope.cancel()

    @Test
    fun `R1 the subclass is the reducer and the store keeps its result`() {
        val redux = Counter(scope)

        // 0 + 2 + 3 = 5, with both actions seen by invoke in that order.
        redux.store.dispatch(Add(2))
        redux.store.dispatch(Add(3))

        assertEquals(5, redux.store.state.contentSection)
        assertEquals(listOf(Add(2), Add(3)), redux.reduced)
    }

    @Test
    fun `R2 default actions set their sections without reaching the reducer, SOFT and HARD errors alike`() {
        val redux = Counter(scope)
        val soft = IllegalStateException("soft")
        val hard = IllegalStateException("hard")

        // The middleware turns each error action into a state copy with the new section, so the
        // HARD error replaces the SOFT one whole.
        redux.store.dispatch(ErrorAction(soft, ErrorType.SOFT, "reason"))
        assertEquals(ErrorSection(soft, ErrorType.SOFT, "reason"), redux.store.state.errorSection)
        redux.store.dispatch(ErrorAction(hard, ErrorType.HARD, "reason"))
        assertEquals(ErrorSection(hard, ErrorType.HARD, "reason"), redux.store.state.errorSection)
        // All four processing fields carry over unchanged, the metadata map included.
        redux.store.dispatch(ProcessingAction(ProcessingType.PROGRESSIVE, 0.5f, "loading", mapOf("step" to 1)))

        assertEquals(
            ProcessingSection(ProcessingType.PROGRESSIVE, 0.5f, "loading", mapOf("step" to 1)),
            redux.store.state.processingSection,
        )
        // None of these actions reached invoke.
        assertEquals(emptyList<Any>(), redux.reduced)
    }

    /**
     * Finds handlers by exact class; getHandler gives null for a class that was never registered.
     */
    class Effects : EffectsConsumer {
        private val handlers = mutableMapOf<KClass<*>, EffectHandler<*>>()

        override fun <E : Effect> registerHandler(effectKlass: KClass<E>, effectHandler: EffectHandler<E>) {
            handlers[effectKlass] = effectHandler
        }

        @Suppress("UNCHECKED_CAST")
        override fun <E : Effect> getHandler(effectKClass: KClass<E>) = handlers[effectKClass] as EffectHandler<E>?
    }

    @Test
    fun `R3 effects skip the reducer and reach their handler, EFFECT errors as ErrorEffect that can recover`() = runBlocking {
        val redux = Counter(scope)
        val toast = CompletableDeferred<Toast>()
        val received = CompletableDeferred<ErrorEffect>()
        val recovered = CompletableDeferred<Unit>()
        val consumer = Effects()
        consumer.registerHandler(Toast::class, object : EffectHandler<Toast> {
            override fun handleEffect(effect: Toast) { toast.complete(effect) }
        })
        consumer.registerHandler(ErrorEffect::class, object : EffectHandler<ErrorEffect> {
            override fun handleEffect(effect: ErrorEffect) {
                received.complete(effect)
                // recover is a suspend function, so it runs in its own coroutine instead of inside
                // the handler.
                scope.launch { effect.recoverable?.recover() }
            }
        })
        // This listen suspends while it collects, so it is launched in the test scope.
        scope.launch { consumer.listen(redux) }
        // Kept to show that neither dispatch changes the state.
        val before = redux.store.state
        val sent = Toast()
        val error = IllegalStateException("effect")
        val recoverable = object : Recoverable {
            override suspend fun recover() { recovered.complete(Unit) }
        }

        redux.store.dispatch(sent)
        // An EFFECT error comes out as an ErrorEffect instead of an error section.
        redux.store.dispatch(ErrorAction(error, ErrorType.EFFECT, "reason", recoverable))

        assertSame(sent, withTimeout(5_000) { toast.await() })
        val effect = withTimeout(5_000) { received.await() }
        assertSame(error, effect.error)
        assertEquals("reason", effect.reason)
        // Passes only if the handler ran the recoverable.
        withTimeout(5_000) { recovered.await() }
        assertEquals(before, redux.store.state)
        assertEquals(emptyList<Any>(), redux.reduced)
    }

    @Test
    fun `R4 the logger gets each action with the next state, and a reducer failure is logged and rethrown`() {
        val logger = RecordingLogger()
        val redux = Counter(scope, logger)

        redux.store.dispatch(Add(1))
        // The exception reaches the caller after it has been logged.
        val thrown = assertThrows(IllegalStateException::class.java) { redux.store.dispatch(Boom) }

        // Only Add(1) produces a dispatch line and a next-state line; the failed Boom dispatch
        // adds none, and the state shown is still the one after Add(1).
        assertEquals(listOf("DEBUG DISPATCH action: Add: Add(n=1)", "DEBUG Next state: ${redux.store.state}"), logger.lines)
        // The logged error is the same object the caller caught.
        assertEquals(listOf(thrown), logger.errors)
    }
}
