package io.smooth.redux.logger

/**
 * Priority level to be assigned for logging
 */
enum class LogLevel {
    /**
     * Lowest priority (most verbose)
     */
    VERBOSE,
    /**
     * Debug builds only
     */
    DEBUG,
    /**
     * Should be used carefully as may have an impact on performance
     */
    INFO,
    /**
     * Should be used only for crashes and critical failures
     */
    ERROR
}
