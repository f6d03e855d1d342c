/*
 * Holds a mutable age string, which defaults to "30-60", and an optional remark.
 */
package com.draravan.mobile.feature.rentcar

class DriverProfile(
    var age: String = "30-60",
    var remark: String? = null
)
