/*
 * Serializable customer record; contact and name have no defaults, so they are required.
 */
package com.zaldetia.commondatamodels

import kotlinx.serialization.Serializable

@Serializable
data class Customer(
        var nameOnCard: String = "",
        var editable: Boolean = false,
        var contact: Contact,
    var name: List<Name>
) {}
