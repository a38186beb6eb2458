/*
 * Holds two mutable strings, channel and purpose, serializable via kotlinx.serialization.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Authentication(
    var channel: String,
    var purpose: String
)
