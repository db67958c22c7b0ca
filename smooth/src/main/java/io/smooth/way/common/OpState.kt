package io.smooth.way.common

/**
 * State of a running operation, emitted by a stateful operation's block and turned into actions.
 */
sealed class OpState<out Result>

/**
 * The operation has not started its work yet.
 */
object Pending : OpState<Nothing>()

/**
 * The operation is working, and its progress can't be tracked.
 */
object NormalProcessing : OpState<Nothing>()

/**
 * The operation is working, with the [progress] it has made.
 */
data class IntermediateProcessing(val progress: Float) : OpState<Nothing>()

/**
 * The operation ended with [result].
 */
data class Success<out Result>(val result: Result) : OpState<Result>()

/**
 * The operation failed with [error]; [resolution] may recover from it.
 */
data class Failure<out Result>(val error: Throwable, val resolution: Resolution?) : OpState<Result>()
