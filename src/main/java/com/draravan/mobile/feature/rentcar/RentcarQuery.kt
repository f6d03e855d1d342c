/*
 * Pairs a mutable JSON data object with an optional, mutable label.
 */
package com.draravan.mobile.feature.rentcar

import org.json.JSONObject

class RentcarQuery (
    var data: JSONObject,
    var label: String? = null
) {
}
