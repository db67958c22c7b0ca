package io.smooth.way.redux.action

import io.smooth.way.redux.operation.Operation

/**
 * Base actions, which used by library
 * */
open class OperationAction(
    open val operation: Operation?
)
