/*
 * Serializable merchant record holding only a mutable string identifier.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Merchant(
    var id: String,

)
