package io.smooth.redux.state.error

/**
 * Refers to logic and behavior during the manage error
 *
 * - [EFFECT] can be processed during [Effect] by any of [Middleware]
 * - [SOFT] can be processed if the application has some view process elements
 * - [HARD] is a critical error that stops all existing processes
 */
enum class ErrorType {
    /**
     * Only EFFECT is turned into an ErrorEffect by ErrorMiddleware.
     */
    EFFECT, SOFT, HARD
}
