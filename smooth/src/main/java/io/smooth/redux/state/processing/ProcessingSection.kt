/*
 * Describes one processing entry: progress defaults to 0f, metaData to null, reason accepts any
 * value.
 */
package io.smooth.redux.state.processing

data class ProcessingSection(
    val processingType: ProcessingType,
    val progress: Float = 0f,
    val reason: Any,
    val metaData: Map<String, *>? = null
)
