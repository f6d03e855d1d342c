/*
 * Storage options sent as a positional list: fileName at index 0, useDataStore at index 1. toList
 * and fromList must keep this order matched.
 */
package io.flutter.plugins.sharedpreferences

/**
 * Storage options: the preferences file name and whether DataStore is used.
 */
data class SharedPreferencesPigeonOptions (
    val fileName: String? = null,
    val useDataStore: Boolean

    ) {
    fun toList(): List<Any?> {
        return listOf(
            fileName,
            useDataStore
        )
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun fromList(pigeonVar_list: List<Any?>): SharedPreferencesPigeonOptions {
            // The list needs at least two elements, and index 1 must hold a non-null Boolean, or
            // the cast fails.
            val fileName = pigeonVar_list[0] as String?
            val useDataStore = pigeonVar_list[1] as Boolean
            return SharedPreferencesPigeonOptions(fileName, useDataStore)
        }
    }
}
