/*
 * Serializable data class pairing mutable transaction and order strings, with no checks between
 * them.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Refrence (
        var transaction: String,
        var order: String
)
