package io.smooth

import io.smooth.redux.logger.LogLevel
import io.smooth.redux.logger.Logger
import java.util.Collections

/** The caller's part: a logger that keeps what it is given. */
class RecordingLogger : Logger("test") {
    val lines: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val errors: MutableList<Throwable> = Collections.synchronizedList(mutableListOf())
    override fun log(level: LogLevel, message: String) { lines += "$level $message" }
    override fun logError(error: Throwable) { errors += error }
}
