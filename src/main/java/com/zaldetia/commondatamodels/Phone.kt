/*
 * Serializable data class holding a phone's country code and number as mutable strings.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Phone (
        var countryCode : String,
        var number : String
        )
