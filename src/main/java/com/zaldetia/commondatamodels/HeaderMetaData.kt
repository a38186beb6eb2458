/*
 * Serializable mutable record of two non-null strings, application and mdn, each with a default.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class HeaderMetaData(
    var application: String = "test 1",
    var mdn: String = ""
)
