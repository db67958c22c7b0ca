/*
 * Throwable with a fixed message that holds a list of constraints.
 */
package io.smooth.redux.error

import io.smooth.constraint.Constraint

/**
 * The list is private and never appears in the message.
 */
class ConstraintsNotMetError(private val blockingConstraints: List<Constraint<*>>) : Throwable("Constraints not met")
