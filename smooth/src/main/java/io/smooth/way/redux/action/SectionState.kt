/*
 * Two-valued flag that the change-state actions carry for a section.
 */
package io.smooth.way.redux.action

enum class SectionState {
    NOT_ACTIVE,
    ACTIVE,
}
