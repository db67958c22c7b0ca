/*
 * Processing details that DefaultActionsMiddleware copies into the state's processing section.
 */
package io.smooth.redux.action

import io.smooth.redux.state.processing.ProcessingType

data class ProcessingAction(
    val processingType: ProcessingType,
    val progress: Float = 0f,
    val reason: Any,
    val metaData: Map<String, Any?>? = null
)
