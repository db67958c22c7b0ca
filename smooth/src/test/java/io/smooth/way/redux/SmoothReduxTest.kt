/*
 * Tests the SmoothRedux that reduces through reduce and publishes (previous, current) state pairs.
 * Counter records each action that reaches reduce and holds an Int that starts as null. SetState
 * swaps in a whole state, so StateConsumer transitions can be driven exactly. The tests check
 * reducing and the pair flow, default actions turned into sections and section states, the
 * callbacks a Recorder gets, effects, logging, and how plain and stateful operations send their
 * actions. Waits on background work poll with awaitUntil or await deferreds, each bounded by 5,000
 * ms.
 */
package io.smooth.way.redux

import io.smooth.RecordingLogger
import io.smooth.redux.logger.Logger
import io.smooth.way.common.Failure
import io.smooth.way.common.IntermediateProcessing
import io.smooth.way.common.NormalProcessing
import io.smooth.way.common.OpState
import io.smooth.way.common.Pending
import io.smooth.way.common.Resolution
import io.smooth.way.common.Success
import io.smooth.way.redux.action.ChangeContentStateAction
import io.smooth.way.redux.action.ChangeErrorStateAction
import io.smooth.way.redux.action.ChangeProcessingStateAction
import io.smooth.way.redux.action.ErrorAction
import io.smooth.way.redux.action.IntermediateProcessingAction
import io.smooth.way.redux.action.NormalProcessingAction
import io.smooth.way.redux.action.OperationAction
import io.smooth.way.redux.action.SectionState
import io.smooth.way.redux.action.SectionState.ACTIVE
import io.smooth.way.redux.action.SectionState.NOT_ACTIVE
import io.smooth.way.redux.effect.Effect
import io.smooth.way.redux.effect.EffectHandler
import io.smooth.way.redux.effect.controller.EffectsConsumer
import io.smooth.way.redux.error.ErrorEffect
import io.smooth.way.redux.operation.SimpleOperation
import io.smooth.way.redux.operation.state.DefaultStatefulOperation
import io.smooth.way.redux.state.SmoothState
import io.smooth.way.redux.state.StateConsumer
import io.smooth.way.redux.state.error.ErrorSection
import io.smooth.way.redux.state.error.ErrorType
import io.smooth.way.redux.state.processing.IntermediateProcessingSection
import io.smooth.way.redux.state.processing.NormalProcessingSection
import io.smooth.way.redux.state.processing.ProcessingSection
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.async
import kotlinx.coroutines.CoroutineStart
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
 * Its toString gives the Add(n) text that the logger and W6 assertions match; no operation is
 * attached.
 */
class Add(val n: Int) : OperationAction(null) {
    override fun toString() = "Add($n)"
}

/**
 * Lets reduce replace the whole state, so StateConsumer can be stepped through chosen states.
 */
class SetState(val state: SmoothState<Int>) : OperationAction(null)

/**
 * Reducing Boom throws.
 */
object Boom

class Toast : Effect()

/**
 * Builds a state whose sections are null and inactive unless given, in SmoothState's positional
 * order.
 */
fun state(
    processing: ProcessingSection? = null, error: ErrorSection? = null, content: Int? = null,
    processingState: SectionState = NOT_ACTIVE, errorState: SectionState = NOT_ACTIVE,
    contentState: SectionState = NOT_ACTIVE,
) = SmoothState(processing, error, content, processingState, errorState, contentState)

/** The caller's part: a store of one number. */
open class Counter(scope: CoroutineScope, logger: Logger? = null) : SmoothRedux<Int>(scope, logger) {
    /**
     * Every action that reached reduce, in order. Default actions and effects leave it empty.
     */
    val reduced: MutableList<Any> = Collections.synchronizedList(mutableListOf())

    /**
     * All sections null and all states inactive.
     */
    override fun initialState() = state()

    /**
     * Only actions that the middleware passes on unchanged arrive here.
     */
    override fun reduce(state: SmoothState<Int>, action: Any): SmoothState<Int> {
        reduced += action
        // Null content counts as 0, so the first Add(4) gives 4.
        return when (action) {
            is Add -> state.copy(contentSection = (state.contentSection ?: 0) + action.n)
            is SetState -> action.state
            is Boom -> throw IllegalStateException("boom")
            else -> state
        }
    }
}

/**
 * Records each callback as a string, so a whole sequence can be compared with an expected list.
 */
class Recorder : StateConsumer<Int> {
    val calls: MutableList<String> = Collections.synchronizedList(mutableListOf())
    override fun onProcessingNotActive() { calls += "processingNotActive" }
    override fun onProcessingActive() { calls += "processingActive" }
    override fun onProcessingChanged(prevProcessingSection: ProcessingSection?, processingSection: ProcessingSection) {
        calls += "processingChanged $prevProcessingSection -> $processingSection"
    }
    override fun onContentActive() { calls += "contentActive" }
    override fun onContentNotActive() { calls += "contentNotActive" }
    override fun onContentFirstTime(content: Int) { calls += "contentFirstTime $content" }
    override fun onContentChanged(prevContent: Int?, content: Int) { calls += "contentChanged $prevContent -> $content" }
    override fun onNewError(errorSection: ErrorSection) { calls += "newError ${errorSection.error.message}" }
    override fun onErrorChanged(prevErrorSection: ErrorSection, errorSection: ErrorSection) {
        calls += "errorChanged ${prevErrorSection.error.message} -> ${errorSection.error.message}"
    }
    /**
     * The section may be null, which prints as null.
     */
    override fun onErrorNotActive(errorSection: ErrorSection?) { calls += "errorNotActive ${errorSection?.error?.message}" }
}

class SmoothReduxTest {
    /**
     * JUnit makes a new instance for each test, so each test has a fresh scope that is cancelled
     * afterwards.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    @AfterEach
    fun cancelScope() = scope.cancel()

    /**
     * Polls every 5 ms and throws TimeoutCancellationException if the condition still fails after
     * 5,000 ms.
     */
    private suspend fun awaitUntil(condition: () -> Boolean) = withTimeout(5_000) {
        while (!condition()) delay(5)
    }

    @Test
    fun `W1 actions reach reduce, the store keeps the result and stateFlow publishes each pair`() = runBlocking {
        val redux = Counter(scope)
        val s0 = redux.store.state
        // UNDISPATCHED runs the collector up to its first suspension before the dispatches, so it
        // subscribes first. It gets the replayed initial pair, then the two updates.
        val pairs = async(start = CoroutineStart.UNDISPATCHED) { redux.stateFlow().take(3).toList() }

        redux.action(Add(2))
        redux.action(Add(3))

        // Null counts as 0, so content goes null, then 2, then 2 + 3 = 5.
        val s1 = s0.copy(contentSection = 2)
        val s2 = s0.copy(contentSection = 5)
        assertEquals(s2, redux.store.state)
        // The first pair has no previous state; each later pair starts with the state before it.
        assertEquals(listOf(null to s0, s0 to s1, s1 to s2), withTimeout(5_000) { pairs.await() })
    }

    @Test
    fun `W2 default actions set their sections without reaching reduce, SOFT and HARD errors alike`() {
        val redux = Counter(scope)
        val soft = IllegalStateException("soft")
        val hard = IllegalStateException("hard")

        // Error actions replace the section whole, so HARD follows SOFT with nothing merged.
        redux.action(ErrorAction(soft, ErrorType.SOFT, null, null))
        assertEquals(ErrorSection(soft, ErrorType.SOFT, null, null), redux.store.state.errorSection)
        redux.action(ErrorAction(hard, ErrorType.HARD, null, null))
        assertEquals(ErrorSection(hard, ErrorType.HARD, null, null), redux.store.state.errorSection)
        // Each processing action becomes its own section type; the intermediate one carries its
        // progress.
        redux.action(NormalProcessingAction(null))
        assertEquals(NormalProcessingSection(null), redux.store.state.processingSection)
        redux.action(IntermediateProcessingAction(0.5f, null))
        assertEquals(IntermediateProcessingSection(0.5f, null), redux.store.state.processingSection)
        // Each of these sets only its own section state.
        redux.action(ChangeContentStateAction(ACTIVE, null))
        redux.action(ChangeProcessingStateAction(ACTIVE, null))
        redux.action(ChangeErrorStateAction(ACTIVE, null))

        val state = redux.store.state
        assertEquals(listOf(ACTIVE, ACTIVE, ACTIVE), listOf(state.contentState, state.processingState, state.errorState))
        // None of these actions reached reduce.
        assertEquals(emptyList<Any>(), redux.reduced)
    }

    @Test
    fun `W3 a StateConsumer gets the callbacks of the actions dispatched right after it listens`() = runBlocking {
        val redux = Counter(scope)
        val recorder = Recorder()
        // Listening starts before any dispatch. The replayed starting state is all inactive and,
        // by the expected list, fires nothing.
        recorder.listen(scope, redux)

        redux.action(ChangeProcessingStateAction(ACTIVE, null))
        redux.action(NormalProcessingAction(null))
        redux.action(ChangeProcessingStateAction(NOT_ACTIVE, null))
        redux.action(ChangeContentStateAction(ACTIVE, null))
        redux.action(Add(4))
        redux.action(ErrorAction(IllegalStateException("e"), ErrorType.SOFT, null, null))
        redux.action(ChangeErrorStateAction(ACTIVE, null))

        // Processing fires active, then a section change while it is active, then not active.
        // Content activated while null fires only contentActive, and Add(4) then shows as a change
        // from null. The error set while its state is inactive fires nothing until
        // ChangeErrorStateAction makes it active, which gives newError.
        val expected = listOf(
            "processingActive",
            "processingChanged null -> NormalProcessingSection(operation=null)",
            "processingNotActive",
            "contentActive",
            "contentChanged null -> 4",
            "newError e",
        )
        // Waits for the count, then compares the whole list, so any extra callback that has
        // arrived by then fails the test.
        awaitUntil { recorder.calls.size >= expected.size }
        assertEquals(expected, recorder.calls)
    }

    @Test
    fun `StateConsumer turns the state it starts from and each section's transitions into its callbacks`() = runBlocking {
        val normal = NormalProcessingSection(null)
        val progress = IntermediateProcessingSection(0.5f, null)
        val e1 = ErrorSection(IllegalStateException("e1"), ErrorType.SOFT, null, null)
        val e2 = ErrorSection(IllegalStateException("e2"), ErrorType.HARD, null, null)
        // Starts fully active with normal processing, error e1 and content 1, so the replayed
        // initial pair fires the active callbacks.
        val redux = object : Counter(scope) {
            override fun initialState() = state(normal, e1, 1, ACTIVE, ACTIVE, ACTIVE)
        }
        val recorder = Recorder()
        recorder.listen(scope, redux)

        // Each SetState passes through reduce as a whole new state, giving one pair per step.
        listOf(
            state(),
            // becoming active, with content never held before, and a first error
            state(normal, e1, 1, ACTIVE, ACTIVE, ACTIVE),
            // staying active with changed sections; an equal processing or error section fires nothing
            state(normal, e2, 2, ACTIVE, ACTIVE, ACTIVE),
            state(progress, e2, 2, ACTIVE, ACTIVE, ACTIVE),
            // going inactive
            state(progress, e2, 2, NOT_ACTIVE, NOT_ACTIVE, NOT_ACTIVE),
            // reactivated: equal content fires only contentActive, a different error counts as changed
            state(normal, e1, 2, ACTIVE, ACTIVE, ACTIVE),
        ).forEach { redux.action(SetState(it)) }

        // What a fully active state with normal, e1 and 1 fires when it follows a state without
        // them; both the replayed start and the second step give this.
        val active = listOf(
            "processingActive", "processingChanged null -> $normal",
            "contentFirstTime 1", "contentChanged null -> 1", "contentActive",
            "newError e1",
        )
        // state() switches everything off, and errorNotActive gets e1, the error that was held.
        // With e2 and 2, only content and error change, and the error change gives both newError
        // and errorChanged. Progress alone changes processing. After a second switch-off,
        // reactivating with content still 2 gives contentActive with no content change.
        val expected = active + listOf("processingNotActive", "contentNotActive", "errorNotActive e1") + active + listOf(
            "contentChanged 1 -> 2",
            "newError e2", "errorChanged e1 -> e2",
            "processingChanged $normal -> $progress",
            "processingNotActive", "contentNotActive", "errorNotActive e2",
            "processingActive", "processingChanged $progress -> $normal",
            "contentActive",
            "newError e1", "errorChanged e2 -> e1",
        )
        awaitUntil { recorder.calls.size >= expected.size }
        assertEquals(expected, recorder.calls)
    }

    /**
     * The same exact-class handler registry as in the other effect tests.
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
    fun `W4 effects skip reduce and reach their handler, EFFECT errors as ErrorEffect`() = runBlocking {
        val redux = Counter(scope)
        val toast = CompletableDeferred<Toast>()
        val errorEffect = CompletableDeferred<ErrorEffect>()
        val consumer = Effects()
        consumer.registerHandler(Toast::class, object : EffectHandler<Toast> {
            override fun handleEffect(effect: Toast) { toast.complete(effect) }
        })
        consumer.registerHandler(ErrorEffect::class, object : EffectHandler<ErrorEffect> {
            override fun handleEffect(effect: ErrorEffect) { errorEffect.complete(effect) }
        })
        // This listen launches its own collection in scope and returns.
        consumer.listen(scope, redux)
        val before = redux.store.state
        val sent = Toast()
        val error = IllegalStateException("effect")
        // A resolution that does nothing; it is checked by identity.
        val resolution = object : Resolution { override suspend fun recover() {} }

        redux.action(sent)
        redux.action(ErrorAction(error, ErrorType.EFFECT, resolution, null))

        assertSame(sent, withTimeout(5_000) { toast.await() })
        val received = withTimeout(5_000) { errorEffect.await() }
        // The ErrorEffect carries the throwable in reason.
        assertSame(error, received.reason)
        assertSame(resolution, received.resolution)
        // Neither action changed the state or reached reduce.
        assertEquals(before, redux.store.state)
        assertEquals(emptyList<Any>(), redux.reduced)
    }

    @Test
    fun `W5 the logger gets each action with the next state, and a reduce failure is logged and rethrown`() {
        val logger = RecordingLogger()
        val redux = Counter(scope, logger)

        redux.action(Add(1))
        // Boom throws out of action after the logger has recorded it.
        val thrown = assertThrows(IllegalStateException::class.java) { redux.action(Boom) }

        // Add's own toString shows in the dispatch line. The next state shown is the state after
        // Add(1), since Boom changed nothing.
        assertEquals(listOf("DEBUG DISPATCH action: Add: Add(1)", "DEBUG Next state: ${redux.store.state}"), logger.lines)
        assertEquals(listOf(thrown), logger.errors)
    }

    @Test
    fun `W6 an operation's actions reach the store in order, its errors as its error actions`() = runBlocking {
        val redux = Counter(scope)
        val error = IllegalStateException("op")
        // reduce must see Add(1), Add(10) and Add(100) in that order; the error from onError goes
        // to the error section instead.
        val operation = object : SimpleOperation() {
            override fun preExecuteAction() = Add(1)
            override suspend fun execute() {
                onError(error, null)
                action(Add(10))
            }
            override fun postExecutionActions() = listOf(Add(100))
            override fun onErrorAction(error: Throwable, resolution: Resolution?) =
                ErrorAction(error, ErrorType.SOFT, resolution, this)
        }

        redux.executeOperation(scope, operation)

        // 1 + 10 + 100 = 111, and the error section must also be set before the checks run.
        awaitUntil { redux.store.state.contentSection == 111 && redux.store.state.errorSection != null }
        assertEquals("[Add(1), Add(10), Add(100)]", redux.reduced.toString())
        // onError was given a null resolution, and the section keeps the operation itself.
        assertEquals(ErrorSection(error, ErrorType.SOFT, null, operation), redux.store.state.errorSection)
    }

    @Test
    fun `W7 a stateful operation turns each OpState into its actions in the store`() = runBlocking {
        val redux = Counter(scope)
        // Filled from the store listener while the test thread reads it.
        val seen = Collections.synchronizedList(mutableListOf<SmoothState<Int>>())
        // A second listener, besides the one SmoothRedux uses for its pair flow, that keeps the
        // state after each update.
        redux.store.subscribe { seen += redux.store.state }
        val error = IllegalStateException("failed")
        // Five states in order, ending with a failure after the success.
        val states: List<OpState<Int>> = listOf(Pending, NormalProcessing, IntermediateProcessing(0.5f), Success(7), Failure(error, null))
        val operation = object : DefaultStatefulOperation<Int>({ flowOf(*states.toTypedArray()) }) {
            // Success(7) becomes Add(7), which turns null content into 7.
            override fun onSuccess(result: Int) = listOf(Add(result))
            override fun onErrorActions(error: Throwable, resolution: Resolution?) =
                listOf(ErrorAction(error, ErrorType.SOFT, resolution, this))
            override fun postExecutionActions(): List<Any>? = null
        }

        redux.executeOperation(scope, operation)

        // Six updates are expected: three with a plain processing section, one with progress 0.5,
        // then the content, then the error.
        awaitUntil { seen.size >= 6 }
        val normal = NormalProcessingSection(operation)
        assertEquals(
            listOf(normal, normal, normal, IntermediateProcessingSection(0.5f, operation)),
            seen.take(4).map { it.processingSection },
        )
        assertEquals(7, seen[4].contentSection)
        assertEquals(ErrorSection(error, ErrorType.SOFT, null, operation), seen[5].errorSection)
        // Checked after the wait, so no more than six updates may have arrived by then.
        assertEquals(6, seen.size)
    }
}
