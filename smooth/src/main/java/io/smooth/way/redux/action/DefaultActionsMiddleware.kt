/*
 * Turns the library's built-in actions into whole SmoothState values before they reach the next
 * middleware or reducer. Each matched action replaces one section or state field of the store's
 * current state through copy, so every other field carries over. Unmatched actions pass through
 * untouched. The two extension functions map error and processing actions onto their section
 * types.
 */
package io.smooth.way.redux.action

import io.smooth.way.redux.state.SmoothState
import io.smooth.way.redux.state.error.ErrorSection
import io.smooth.way.redux.state.processing.IntermediateProcessingSection
import io.smooth.way.redux.state.processing.NormalProcessingSection
import io.smooth.way.redux.state.processing.ProcessingSection
import org.reduxkotlin.Store

class DefaultActionsMiddleware<Content> : (Store<SmoothState<Content>>) -> ((Any) -> Any) -> (Any) -> Any {
    /**
     * Reads store.state when each action arrives, not when the middleware is built, so every copy
     * starts from the latest state.
     */
    override fun invoke(store: Store<SmoothState<Content>>): ((Any) -> Any) -> (Any) -> Any =
        { next ->
            // A default action goes on as the state copy built from it, which the reducer keeps;
            // any other action goes on unchanged.
            { action: Any ->
                next(
                    when (action) {
                        is ErrorAction -> store.state.copy(errorSection = action.toErrorSection())
                        is ProcessingAction -> store.state.copy(
                            processingSection = action.toProcessingSection()
                        )

                        is ChangeContentStateAction -> store.state.copy(
                            contentState = action.newState
                        )
                        is ChangeProcessingStateAction -> store.state.copy(
                            processingState = action.newState
                        )
                        is ChangeErrorStateAction -> store.state.copy(errorState = action.newState)
                        else -> action
                    }
                )
            }
        }

    fun ErrorAction.toErrorSection() = ErrorSection(error, errorType, resolution, operation)

    /**
     * Exhaustive over the sealed ProcessingAction, so a new subclass fails to compile until it is
     * mapped here.
     */
    fun ProcessingAction.toProcessingSection(): ProcessingSection =
        when (this) {
            is NormalProcessingAction -> NormalProcessingSection(operation)
            is IntermediateProcessingAction -> IntermediateProcessingSection(progress, operation)
        }
}
