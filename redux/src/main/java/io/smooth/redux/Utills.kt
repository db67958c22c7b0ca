/*
 * Runs a use case through UseCasesService and turns each result it emits into redux actions on a
 * DefaultRedux. Unmet constraints and failures become ErrorActions, while pending, executing and
 * progress results become ProcessingActions. Success results go only to the caller's onSuccess
 * callback. A Failed result's ErrorAction carries a Recoverable whose recover() calls restartWork,
 * which calls runUseCase again with the captured arguments.
 */
package io.smooth.redux

import io.smooth.constraint.Constraint
import io.smooth.redux.defaults.DefaultRedux
import io.smooth.use_cases.Success
import io.smooth.use_cases.UseCase
import io.smooth.use_cases.executor.UseCaseExecutor
import io.smooth.use_cases.middleware.Middleware
import io.smooth.redux.defaults.ErrorAction
import io.smooth.redux.defaults.ProcessingAction
import io.smooth.redux.defaults.Recoverable
import io.smooth.redux.defaults.section.ProcessingType
import io.smooth.redux.error.ConstraintsNotMetError
import io.smooth.use_cases.ConstraintsNotMet
import io.smooth.use_cases.ConstraintsPending
import io.smooth.use_cases.Executing
import io.smooth.use_cases.Failed
import io.smooth.use_cases.Progress
import io.smooth.use_cases.UseCasesService
import kotlinx.coroutines.flow.collect
import kotlin.reflect.KClass

/**
 * The whole execution runs inside runLce, keyed by useCaseClass. Every action it dispatches is
 * tagged with that same class. Type parameters are reified, so this must stay inline.
 */
suspend inline fun <
    reified Req : Any,
    reified Res : Any,
    reified UC : UseCase<Req, Res>,
    reified RequestModifier,
    > DefaultRedux<*, *>.runUseCase(
    executorClass: KClass<out UseCaseExecutor<RequestModifier>>,
    useCaseClass: KClass<UC>,
    request: Req,
    noinline onSuccess: suspend SafeRunner.(Success<Req, Res>) -> Unit,
    middlewares: List<Middleware<Req, Res, UC>>? = null,
    constraints: List<Constraint<*>>? = null,
    noinline modify: RequestModifier.() -> Unit = {}
) = runLce(useCaseClass) {
    // The middlewares, constraints and modify arguments are passed through unchanged; null lists
    // are the defaults.
    UseCasesService
        .getInstance()
        .execute(
            executorClass = executorClass,
            useCaseClass = useCaseClass,
            request = request,
            middlewares = middlewares,
            constraints = constraints,
            modify = modify
        ).apply {
            // Suspends until the flow completes, handling each result in the order it is emitted.
            collect { result ->
                when (result) {
                    is ConstraintsNotMet -> {
                        // Recoverable is null here, so no retry is offered when constraints block
                        // execution. The blocking constraints travel inside the error.
                        dispatch(
                            ErrorAction(
                                error = ConstraintsNotMetError(blockingConstraints = result.blockingConstraints),
                                useCaseClass = useCaseClass,
                                recoverable = null
                            )
                        )
                    }

                    is ConstraintsPending -> {
                        // Pending constraints are reported as normal processing at progress 0, the
                        // same action Executing produces.
                        dispatch(
                            ProcessingAction(
                                type = ProcessingType.NORMAL,
                                progress = 0f,
                                useCaseClass = useCaseClass
                            )
                        )
                    }

                    is Executing -> {
                        // Identical to the ConstraintsPending branch, so the dispatched state
                        // cannot tell waiting from running.
                        dispatch(
                            ProcessingAction(
                                type = ProcessingType.NORMAL,
                                progress = 0f,
                                useCaseClass = useCaseClass
                            )
                        )
                    }

                    is Failed -> {
                        // The Recoverable captures every original argument so a retry can rebuild
                        // the exact same call.
                        dispatch(
                            ErrorAction(
                                error = result.error,
                                useCaseClass = useCaseClass,
                                recoverable = object : Recoverable {
                                    // Recovery starts a fresh execution rather than resuming; the
                                    // same request and modify lambda are applied again.
                                    override suspend fun recover() {
                                        restartWork(
                                            executorClass,
                                            useCaseClass,
                                            request,
                                            onSuccess,
                                            middlewares,
                                            constraints,
                                            modify
                                        )
                                    }
                                }
                            )
                        )
                    }

                    is Progress -> {
                        // Only this branch uses PROGRESSIVE, carrying the reported progress and
                        // its metaData as the message.
                        dispatch(
                            ProcessingAction(
                                type = ProcessingType.PROGRESSIVE,
                                progress = result.progress,
                                useCaseClass = useCaseClass,
                                message = result.metaData
                            )
                        )
                    }

                    is Success<*, *> -> {
                        (result as Success<Req, Res>).apply {
                            // Success is matched with star projections, so it is cast unchecked to
                            // Req and Res before reaching onSuccess. No action is dispatched for
                            // success here.
                            onSuccess(result)
                        }
                    }
                }
            }
        }
}

/**
 * The suppression covers the warning that nothing gets inlined: both function parameters are
 * noinline, yet inline is required for the reified types.
 */
@Suppress("NOTHING_TO_INLINE")
suspend inline fun <
    reified Req : Any,
    reified Res : Any,
    reified UC : UseCase<Req, Res>,
    reified RequestModifier,
    > DefaultRedux<*, *>.restartWork(
    executorClass: KClass<out UseCaseExecutor<RequestModifier>>,
    useCaseClass: KClass<UC>,
    request: Req,
    noinline onSuccess: suspend SafeRunner.(Success<Req, Res>) -> Unit,
    middlewares: List<Middleware<Req, Res, UC>>? = null,
    constraints: List<Constraint<*>>? = null,
    noinline modify: RequestModifier.() -> Unit = {}
) {
    // Arguments are passed positionally, so their order must keep matching runUseCase's parameter
    // list.
    runUseCase(
        executorClass,
        useCaseClass,
        request,
        onSuccess,
        middlewares,
        constraints,
        modify
    )
}
