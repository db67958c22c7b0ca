/*
 * Redux middleware that forwards each action down the chain first and logs it afterwards at debug
 * level, returning next's result.
 */
package io.smooth.way.redux.logger

import io.smooth.redux.logger.LogLevel
import io.smooth.redux.logger.Logger
import io.smooth.way.redux.state.SmoothState
import org.reduxkotlin.Store

class LoggerMiddleware<Content>(private val logger: Logger) : (Store<SmoothState<Content>>) -> ((Any) -> Any) -> (Any) -> Any {

    override fun invoke(store: Store<SmoothState<Content>>): ((Any) -> Any) -> (Any) -> Any = { next ->
        { action ->
            next(action).also {
                logger.log(LogLevel.DEBUG, "DISPATCH action: " + action::class.simpleName + ": " + action)
                // Read after next returns, so this shows the state reached once that action was
                // handled.
                logger.log(LogLevel.DEBUG, "Next state: " + store.state)
            }
        }
    }
}
