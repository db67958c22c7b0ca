/*
 * Three categories, EFFECT, SOFT and HARD, that an ErrorSection's errorType takes.
 */
package io.smooth.way.redux.state.error

enum class ErrorType {
    EFFECT,

    SOFT,

    HARD
}
