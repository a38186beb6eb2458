/*
 * Serializable operator record whose public key string may be null.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Operator(
    var publicKey: String?
)
