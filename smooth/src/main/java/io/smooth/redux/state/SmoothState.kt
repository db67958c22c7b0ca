package io.smooth.redux.state

import io.smooth.redux.state.error.ErrorSection
import io.smooth.redux.state.processing.ProcessingSection

// TODO при декомпозиции по стейту (createStore -> CombinedReducer) для каждого куска - можно использовать его из SmoothState
/**
 * Application state abstraction
 *
 * @property processingSection the section or [State] for processing visualisation
 * @property errorSection the section or [State] for error visualisation
 * @property contentSection the section for abstract content that is needed for the appropriate application.
 */
data class SmoothState<Content>(
    val processingSection: ProcessingSection,
    val errorSection: ErrorSection,
    val contentSection: Content
)
