package io.smooth.way.redux.action

import io.smooth.way.redux.state.SmoothState
import io.smooth.way.redux.state.error.ErrorSection
import io.smooth.way.redux.state.processing.IntermediateProcessingSection
import io.smooth.way.redux.state.processing.NormalProcessingSection
import io.smooth.way.redux.state.processing.ProcessingSection
import org.reduxkotlin.Store

/**
 * Curried in Redux middleware order: the store first, then the next dispatcher, then each action.
 */
class DefaultActionsMiddleware<Content> : (Store<SmoothState<Content>>) -> ((Any) -> Any) -> (Any) -> Any {
    override fun invoke(store: Store<SmoothState<Content>>): ((Any) -> Any) -> (Any) -> Any =
        { next ->
            // The dispatcher hands back a deferred block that builds state copies from the action
            { action: Any ->
                {
                    if (action is ErrorAction) store.state.copy(errorSection = action.toErrorSection())
                    if (action is ProcessingAction) store.state.copy(
                        processingSection = action.toProcessingSection()
                    )

                    if (action is ChangeContentStateAction) store.state.copy(
                        contentState = action.newState
                    )
                    if (action is ChangeProcessingStateAction) store.state.copy(
                        processingState = action.newState
                    )
                    if (action is ChangeErrorStateAction) store.state.copy(errorState = action.newState)
                }
            }
        }

    /**
     * Fields are passed by position, so this order must match ErrorSection's constructor.
     * Resolution and operation may be null.
     */
    fun ErrorAction.toErrorSection() = ErrorSection(error, errorType, resolution, operation)

    /**
     * This has no else branch because ProcessingAction is sealed. A new subclass will not compile
     * until it gets a section here.
     */
    fun ProcessingAction.toProcessingSection(): ProcessingSection =
        when (this) {
            is NormalProcessingAction -> NormalProcessingSection(operation)
            is IntermediateProcessingAction -> IntermediateProcessingSection(progress, operation)
        }
}
