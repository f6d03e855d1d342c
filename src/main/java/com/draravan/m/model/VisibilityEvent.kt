/*
 * Pairs a visibility status string with an optional route.
 */
package com.draravan.m.model

import androidx.annotation.StringDef

class VisibilityEvent constructor(
    @property:VisibilityStatus val status: String, val route: String? = null,
) {
    /**
     * Restricts status, at compile time only, to the four constants in the companion.
     */
    @StringDef(
        VISIBILITY_STATUS_ACTIVE,
        VISIBILITY_STATUS_HIDE,
        VISIBILITY_STATUS_SHOW,
        VISIBILITY_STATUS_SLEEP
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class VisibilityStatus

    companion object {
        const val VISIBILITY_STATUS_ACTIVE: String = "active"
        const val VISIBILITY_STATUS_HIDE: String = "hide"
        const val VISIBILITY_STATUS_SHOW: String = "show"
        const val VISIBILITY_STATUS_SLEEP: String = "sleep"
    }
}
