/*
 * Serializable name holding first, middle and last parts tagged with a TapLocal language.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Name(
    var lang: TapLocal,
    var first: String,
    var last: String,
    var middle: String
)
