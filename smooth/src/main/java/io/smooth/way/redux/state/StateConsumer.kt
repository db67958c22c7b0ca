/*
 * Turns a stream of previous/next SmoothState pairs from SmoothRedux into separate callbacks for
 * the processing, content and error sections. listen launches a coroutine that collects stateFlow
 * and hands each pair to onNewStateAvailable. That method compares each section's SectionState and
 * value between the two states and calls the abstract callbacks that implementers supply. The
 * three sections are checked one after another, so for a single pair the processing callbacks fire
 * first, then content, then error. The dispatch logic keeps no state of its own, since each
 * emitted pair carries everything the comparison needs.
 */
package io.smooth.way.redux.state

import io.smooth.way.redux.SmoothRedux
import io.smooth.way.redux.action.SectionState
import io.smooth.way.redux.state.error.ErrorSection
import io.smooth.way.redux.state.processing.ProcessingSection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/**
 * Implementers supply only the abstract callbacks below; subscribing and comparing states are
 * handled by listen and the private method.
 */
interface StateConsumer<Content> {

    /**
     * Returns once it is subscribed, so no later state is missed, and the Job is dropped, so
     * collection stops only when coroutineScope is cancelled.
     */
    suspend fun listen(coroutineScope: CoroutineScope, redux: SmoothRedux<Content>) {
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            // Each emission is split into a nullable previous state and a non-null next state,
            // matching the parameters of onNewStateAvailable.
            redux
                .stateFlow()
                .collect { (prev, next) -> onNewStateAvailable(prev, next) }
        }
    }

    /**
     * Callbacks run synchronously inside collect, so every callback for one pair finishes before
     * the next pair is handled.
     */
    private fun onNewStateAvailable(prev: SmoothState<Content>?, next: SmoothState<Content>) {
        when {
            // no prev state
            prev == null -> {
                // On the first emission only ACTIVE sections fire anything; a NOT_ACTIVE section
                // gets no NotActive callback. An ACTIVE section whose value is null fires nothing,
                // not even onProcessingActive.
                if (next.processingState == SectionState.ACTIVE) {
                    next.processingSection
                        ?.let {
                            this@StateConsumer.onProcessingActive()
                            this@StateConsumer.onProcessingChanged(
                                prevProcessingSection = null,
                                processingSection = it,
                            )
                        }
                }

                // For content the order is first-time, then changed with a null prevContent, then
                // active, whereas processing fires Active before Changed.
                if (next.contentState == SectionState.ACTIVE) {
                    next.contentSection
                        ?.let {
                            this@StateConsumer.onContentFirstTime(content = it)
                            this@StateConsumer.onContentChanged(
                                prevContent = null,
                                content = it,
                            )
                            this@StateConsumer.onContentActive()
                        }
                }

                // With nothing before it, the first error gets onNewError only and never
                // onErrorChanged.
                if (next.errorState == SectionState.ACTIVE) {
                    next.errorSection
                        ?.let { this@StateConsumer.onNewError(errorSection = it) }
                }
            }
            // previous states
            prev != null -> {

                // processing
                when {
                    // Sections that compare equal fire nothing, and a section that becomes null
                    // while staying ACTIVE also fires nothing. Pairings not listed, such as
                    // NOT_ACTIVE to NOT_ACTIVE, match no branch.
                    prev.processingState == SectionState.ACTIVE
                            && next.processingState == SectionState.ACTIVE -> {
                        if (prev.processingSection != next.processingSection) {
                            next.processingSection
                                ?.let {
                                    this@StateConsumer.onProcessingChanged(
                                        prevProcessingSection = prev.processingSection,
                                        processingSection = it,
                                    )
                                }
                        }
                    }
                    // Only the state change is reported; the section value is not passed and
                    // onProcessingChanged is not called.
                    prev.processingState == SectionState.ACTIVE
                            && next.processingState == SectionState.NOT_ACTIVE -> {
                        this@StateConsumer.onProcessingNotActive()
                    }
                    // Changed fires here even when the value did not change. For example, prev
                    // NOT_ACTIVE with A and next ACTIVE with A gives onProcessingActive, then
                    // onProcessingChanged(A, A).
                    prev.processingState == SectionState.NOT_ACTIVE
                            && next.processingState == SectionState.ACTIVE -> {
                        this@StateConsumer.onProcessingActive()
                        next.processingSection
                            ?.let {
                                this@StateConsumer.onProcessingChanged(
                                    prevProcessingSection = prev.processingSection,
                                    processingSection = it,
                                )
                            }
                    }
                }

                // content
                when {
                    prev.contentState == SectionState.ACTIVE
                            && next.contentState == SectionState.ACTIVE -> {
                        if (prev.contentSection != next.contentSection) {
                            next.contentSection
                                ?.let {
                                    this@StateConsumer.onContentChanged(
                                        prevContent = prev.contentSection,
                                        content = it,
                                    )
                                }
                        }
                    }
                    prev.contentState == SectionState.ACTIVE
                            && next.contentState == SectionState.NOT_ACTIVE -> {
                        this@StateConsumer.onContentNotActive()
                    }
                    prev.contentState == SectionState.NOT_ACTIVE
                            && next.contentState == SectionState.ACTIVE -> {
                        // onContentActive below still fires when next.contentSection is null, even
                        // though no first-time or changed callback runs.
                        next.contentSection
                            ?.let {
                                // First-time depends only on the previous value being null.
                                // Content that was shown, cleared to null while inactive and then
                                // reactivated fires onContentFirstTime again.
                                if (prev.contentSection == null) {
                                    this@StateConsumer.onContentFirstTime(content = it)
                                }

                                // Unlike reactivating processing, Changed fires here only when the
                                // value actually differs.
                                if (prev.contentSection != next.contentSection) {
                                    this@StateConsumer.onContentChanged(
                                        prevContent = prev.contentSection,
                                        content = it,
                                    )
                                }
                            }

                        this@StateConsumer.onContentActive()
                    }
                }

                // error handling
                when {
                    // onNewError always comes before onErrorChanged. An error that replaces a null
                    // section while ACTIVE gets onNewError only.
                    prev.errorState == SectionState.ACTIVE
                            && next.errorState == SectionState.ACTIVE -> {
                        // Compared with equals, as processing and content are, so an equal section
                        // replacing the old one fires no callback.
                        next.errorSection
                            ?.takeIf { it != prev.errorSection }
                            ?.let {
                                this@StateConsumer.onNewError(errorSection = it)

                                if (prev.errorSection != null
                                    && prev.errorSection != it
                                ) {
                                    this@StateConsumer.onErrorChanged(
                                        prevErrorSection = prev.errorSection,
                                        errorSection = it,
                                    )
                                }
                            }
                    }
                    prev.errorState == SectionState.ACTIVE
                            && next.errorState == SectionState.NOT_ACTIVE -> {
                        // Passes the error that was showing before, which may be null.
                        this@StateConsumer.onErrorNotActive(prev.errorSection)
                    }
                    // Reactivating with an equal error still fires onNewError but not
                    // onErrorChanged. For example, prev NOT_ACTIVE with E and next ACTIVE with E
                    // gives onNewError(E) only.
                    prev.errorState == SectionState.NOT_ACTIVE
                            && next.errorState == SectionState.ACTIVE -> {
                        next.errorSection
                            ?.let {
                                this@StateConsumer.onNewError(errorSection = it)

                                if (prev.errorSection != null
                                    && prev.errorSection != it
                                ) {
                                    this@StateConsumer.onErrorChanged(
                                        prevErrorSection = prev.errorSection,
                                        errorSection = it,
                                    )
                                }
                            }
                    }
                }
            }
        }
    }

    fun onProcessingNotActive()

    fun onProcessingActive()

    /**
     * prevProcessingSection is null on the first emission, or when the earlier state held no
     * processing section.
     */
    fun onProcessingChanged(
        prevProcessingSection: ProcessingSection?,
        processingSection: ProcessingSection,
    )

    fun onContentActive()

    fun onContentNotActive()

    fun onContentFirstTime(content: Content)

    fun onContentChanged(prevContent: Content?, content: Content)

    fun onNewError(errorSection: ErrorSection)

    /**
     * Called only when the earlier state held a non-null error that differs from the new one.
     */
    fun onErrorChanged(prevErrorSection: ErrorSection, errorSection: ErrorSection)

    fun onErrorNotActive(errorSection: ErrorSection?)
}
