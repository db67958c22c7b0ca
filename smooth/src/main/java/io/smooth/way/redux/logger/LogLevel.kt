/*
 * Names four log levels: verbose, debug, info and error.
 */
package io.smooth.way.redux.logger

enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    ERROR,
}
