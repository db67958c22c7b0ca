package io.smooth.way.redux.state

import io.smooth.way.redux.action.SectionState
import io.smooth.way.redux.state.error.ErrorSection
import io.smooth.way.redux.state.processing.ProcessingSection

/**
 * Each section value is kept apart from its state, so a section can be non-null while NOT_ACTIVE;
 * consumers decide callbacks from the state fields.
 */
data class SmoothState<Content>(
    /**
     * Processing section component
     */
    val processingSection: ProcessingSection?,
    /**
     * Error section component
     */
    val errorSection: ErrorSection?,
    /**
     * Content section component
     */
    val contentSection: Content?,

    // state helpers

    /**
     * Current [ProcessingSection] State
     */
    val processingState: SectionState,
    /**
     * Current [ErrorSection] State
     */
    val errorState: SectionState,
    /**
     * Current [Content] State
     */
    val contentState: SectionState,
)
