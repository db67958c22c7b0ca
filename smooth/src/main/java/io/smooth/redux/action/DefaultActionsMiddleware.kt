package io.smooth.redux.action

import io.smooth.redux.state.SmoothState
import io.smooth.redux.state.error.ErrorSection
import io.smooth.redux.state.processing.ProcessingSection
import org.reduxkotlin.Middleware
import org.reduxkotlin.Store

/**
 * Middleware that maps [ErrorAction] and [ProcessingAction] onto the matching state sections.
 */
class DefaultActionsMiddleware<Content> :
    Middleware<SmoothState<Content>> {
    override fun invoke(
        store: Store<SmoothState<Content>>
    ): (next: (action: Any) -> Any) -> (action: Any) -> Any {
        return { next ->
            // A default action goes on as the state copy built from it, which the reducer keeps;
            // any other action goes on unchanged.
            { action ->
                next(
                    when (action) {
                        is ErrorAction -> store.state.copy(
                            errorSection = action.toErrorSection()
                        )
                        is ProcessingAction -> store.state.copy(
                            processingSection = action.toProcessingSection()
                        )
                        else -> action
                    }
                )
            }
        }
    }

    /**
     * Copies each field one to one, so a null recoverable stays null in the section.
     */
    fun ErrorAction.toErrorSection(): ErrorSection {
        return ErrorSection(
            error = error,
            errorType = errorType,
            reason = reason,
            recoverable = recoverable
        )
    }

    /**
     * Arguments are positional, so they must follow ProcessingSection's constructor parameter
     * order.
     */
    fun ProcessingAction.toProcessingSection(): ProcessingSection {
        return ProcessingSection(
            processingType,
            progress,
            reason,
            metaData
        )
    }
}
