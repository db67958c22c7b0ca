/*
 * Runs one operation through a store of a greeting and prints what a listening state consumer
 * sees. GreetingRedux reduces only ShowGreeting, which sets the content and marks it active.
 * LoadGreeting emits a flow of operation states; its hooks switch processing on before it runs
 * and, on success, switch processing off and dispatch ShowGreeting. PrintingConsumer prints each
 * callback and completes a shared deferred once content becomes active. Main awaits that deferred,
 * prints the final state and then cancels the scope that carries the background work.
 */
package io.smooth.example

import io.smooth.redux.logger.LogLevel
import io.smooth.redux.logger.Logger
import io.smooth.way.common.IntermediateProcessing
import io.smooth.way.common.NormalProcessing
import io.smooth.way.common.Pending
import io.smooth.way.common.Resolution
import io.smooth.way.common.Success
import io.smooth.way.redux.SmoothRedux
import io.smooth.way.redux.action.ChangeProcessingStateAction
import io.smooth.way.redux.action.OperationAction
import io.smooth.way.redux.action.SectionState.ACTIVE
import io.smooth.way.redux.action.SectionState.NOT_ACTIVE
import io.smooth.way.redux.operation.Operation
import io.smooth.way.redux.operation.state.DefaultStatefulOperation
import io.smooth.way.redux.state.SmoothState
import io.smooth.way.redux.state.StateConsumer
import io.smooth.way.redux.state.error.ErrorSection
import io.smooth.way.redux.state.error.ErrorType
import io.smooth.way.redux.state.processing.ProcessingSection
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * Carries the greeting to the reducer; LoadGreeting passes itself as the operation.
 */
class ShowGreeting(val greeting: String, operation: Operation?) : OperationAction(operation)

class GreetingRedux(scope: CoroutineScope, logger: Logger) : SmoothRedux<String>(scope, logger) {
    /**
     * Starts with no processing, error or content section, and all three section states
     * NOT_ACTIVE.
     */
    override fun initialState() = SmoothState<String>(null, null, null, NOT_ACTIVE, NOT_ACTIVE, NOT_ACTIVE)

    /**
     * Only ShowGreeting changes state here. Default actions such as ChangeProcessingStateAction
     * are turned into whole states by middleware and never arrive, and any other action leaves the
     * state as it was.
     */
    override fun reduce(state: SmoothState<String>, action: Any) = when (action) {
        is ShowGreeting -> state.copy(contentSection = action.greeting, contentState = ACTIVE)
        else -> state
    }
}

/**
 * The block returns a cold flow: pending, processing without progress, progress 0.5 after about
 * 100 ms, then success after another 100 ms.
 */
class LoadGreeting : DefaultStatefulOperation<String>({
    flow {
        emit(Pending)
        emit(NormalProcessing)
        delay(100)
        emit(IntermediateProcessing(0.5f))
        delay(100)
        emit(Success("Hello, smooth"))
    }
}) {
    // Processing is switched on before the operation runs; orEmpty keeps the sum valid when
    // onNormalProcessing returns null.
    override fun preExecuteActions() = listOf(ChangeProcessingStateAction(ACTIVE, this)) + onNormalProcessing().orEmpty()

    // Processing goes inactive first, then ShowGreeting sets and activates the content, which is
    // what completes the deferred in main.
    override fun onSuccess(result: String) = listOf(ChangeProcessingStateAction(NOT_ACTIVE, this), ShowGreeting(result, this))

    // Any failure becomes one SOFT error action that carries the resolution, which may be null.
    override fun onErrorActions(error: Throwable, resolution: Resolution?) =
        listOf(createErrorAction(error, ErrorType.SOFT, resolution))

    override fun postExecutionActions(): List<Any>? = null
}

/**
 * Prints every callback; the deferred is its only link back to main.
 */
class PrintingConsumer(private val shown: CompletableDeferred<Unit>) : StateConsumer<String> {
    override fun onProcessingNotActive() = println("consumer: processing not active")
    override fun onProcessingActive() = println("consumer: processing active")
    override fun onProcessingChanged(prevProcessingSection: ProcessingSection?, processingSection: ProcessingSection) =
        println("consumer: processing changed to ${processingSection::class.simpleName}")
    /**
     * complete returns false once the deferred is already done, so content becoming active again
     * does no harm.
     */
    override fun onContentActive() = println("consumer: content active").also { shown.complete(Unit) }
    override fun onContentNotActive() = println("consumer: content not active")
    override fun onContentFirstTime(content: String) = println("consumer: content first time: $content")
    override fun onContentChanged(prevContent: String?, content: String) = println("consumer: content changed to $content")
    override fun onNewError(errorSection: ErrorSection) = println("consumer: new error: ${errorSection.error}")
    override fun onErrorChanged(prevErrorSection: ErrorSection, errorSection: ErrorSection) =
        println("consumer: error changed to ${errorSection.error}")
    override fun onErrorNotActive(errorSection: ErrorSection?) = println("consumer: error not active")
}

fun main() = runBlocking {
    // Background work runs in this scope rather than in runBlocking, so runBlocking is not held
    // open by collectors; scope.cancel at the end stops them.
    val scope = CoroutineScope(Dispatchers.Default)
    // Prints every log line and error with the logger's tag.
    val logger = object : Logger("example") {
        override fun log(level: LogLevel, message: String) = println("[$tag] $level $message")
        override fun logError(error: Throwable) = println("[$tag] ERROR $error")
    }
    val redux = GreetingRedux(scope, logger)
    val shown = CompletableDeferred<Unit>()
    // Listening is set up before the operation starts.
    PrintingConsumer(shown).listen(scope, redux)

    // Main waits on the deferred below rather than on this call.
    redux.executeOperation(scope, LoadGreeting())

    // Throws TimeoutCancellationException if content has not become active within 5,000 ms.
    withTimeout(5_000) { shown.await() }
    println("final state: ${redux.store.state}")
    scope.cancel()
}
