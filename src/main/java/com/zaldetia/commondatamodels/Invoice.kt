/*
 * Serializable mutable record holding one nullable id string, null by default.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Invoice(
    var id: String? = null
)
