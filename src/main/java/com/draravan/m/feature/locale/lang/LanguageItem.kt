/*
 * Serializable holder of an action code, a from string, a lang and a name. Action defaults to 0,
 * which matches none of the ACTION constants.
 */
package com.draravan.m.feature.locale.lang

import java.io.Serializable

class LanguageItem(var action: Int = 0, var from: String? = null) : Serializable {
    var lang: String? = null

    var name: String? = null

    companion object {
        const val ACTION_1 = 1
        const val ACTION_2 = 2
        const val ACTION_3 = 3
        const val ACTION_4 = 4
    }
}
