/*
 * Serializable mutable record of nullable mdn and application strings, both null by default.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Headers(
    var mdn: String? = null,
    var application: String? = null
)
