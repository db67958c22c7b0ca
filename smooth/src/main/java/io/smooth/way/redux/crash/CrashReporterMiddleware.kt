/*
 * Redux middleware that passes each action down the chain and, if a later middleware or the
 * reducer throws an Exception, logs it through the logger before rethrowing it.
 */
package io.smooth.way.redux.crash

import io.smooth.redux.logger.Logger
import io.smooth.way.redux.state.SmoothState
import org.reduxkotlin.Store

class CrashReporterMiddleware<Content>(private val logger: Logger) :
    (Store<SmoothState<Content>>) -> ((Any) -> Any) -> (Any) -> Any {
    override fun invoke(store: Store<SmoothState<Content>>): ((Any) -> Any) -> (Any) -> Any {
        return { next: (Any) -> Any ->
            { action: Any ->
                try {
                    next(action)
                } catch (e: Exception) {
                    logger.logError(e)

                    // Rethrowing keeps the failure visible to whoever dispatched; logging alone
                    // would swallow it.
                    throw e
                }
            }
        }
    }
}
