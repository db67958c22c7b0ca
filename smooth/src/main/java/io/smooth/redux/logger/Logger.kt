package io.smooth.redux.logger

/**
 * Base logger which should to do own implementation by deriving base class
 *
 * @property tag is a mandatory part of the information 
 */
abstract class Logger(val tag: String) {

    /**
     * Main logging function
     *
     * @param level is a logging priority level
     * @param message if contains composed information that is needed to log.
     */
    abstract fun log(level: LogLevel, message: String)

    /**
     * Basic function to process exceptions
     *
     * @param error is any exception that occurs.
     */
    abstract fun logError(error: Throwable)
}
