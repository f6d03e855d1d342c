/*
 * Holds the outcome of a string-list lookup, which is an optional JSON-encoded value plus its
 * result type, and converts it to and from the positional list the codec sends.
 */
package io.flutter.plugins.sharedpreferences

@Suppress("UNCHECKED_CAST")
data class StringListResult(
    val jsonEncodedValue: String? = null,
    val type: StringListLookupResultType
) {
    companion object {
        
        /**
         * Expects index 0 to be the encoded value or null, and index 1 to be an enum the codec has
         * already decoded. A shorter list or a wrong element type throws.
         */
        fun fromList(pigeonVar_list: List<Any?>): StringListResult {
            val jsonEncodedValue = pigeonVar_list[0] as String?
            val type = pigeonVar_list[1] as StringListLookupResultType
            return StringListResult(jsonEncodedValue, type)
        }
    }
    fun toList(): List<Any?> {
        return listOf(
        jsonEncodedValue,type
        )
    }
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StringListResult) {
            return false
        }
        if (jsonEncodedValue != other.jsonEncodedValue) {
            return false
        }
        if (type != other.type) {
            return false
        }
        return true
    }
    override fun hashCode(): Int {
        // A null jsonEncodedValue contributes 0 here.
        var result = jsonEncodedValue.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }
}
