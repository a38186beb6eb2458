/*
 * Serializable data class holding a single mutable url string.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Post (
        var url :String
)
