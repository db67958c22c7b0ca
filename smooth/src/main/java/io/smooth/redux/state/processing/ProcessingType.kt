/*
 * Lists the two values a ProcessingSection's processingType field can take.
 */
package io.smooth.redux.state.processing

enum class ProcessingType {
    NORMAL,
    PROGRESSIVE
}
